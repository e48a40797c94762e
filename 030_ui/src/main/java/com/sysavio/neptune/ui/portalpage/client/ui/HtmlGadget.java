package com.sysavio.neptune.ui.portalpage.client.ui;

import com.sysavio.neptune.ui.portalpage.client.HtmlPortletConfig;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.FrameWidget;

/**
 * Gadget of a remote portlet: the page at the portlet's URL, in a frame.
 */
public class HtmlGadget extends Gadget {

  private static final String STYLE_FRAME = "portal-HtmlGadget-frame";

  public HtmlGadget(HtmlPortletConfig config) {
    super(config, createFrame(config.getUrl()));
  }

  private static FrameWidget createFrame(String url) {
    FrameWidget frame = new FrameWidget();
    frame.setStylePrimaryName(STYLE_FRAME);
    frame.setUrl(url);
    return frame;
  }

  @Override
  public HtmlPortletConfig getConfig() {
    return (HtmlPortletConfig) super.getConfig();
  }

  /**
   * The height the portlet registered (style "height", in pixels), else the default.
   */
  @Override
  public int getDefaultHeight() {
    String height = getConfig().getStyles().get("height");
    if (height != null) {
      try {
        return Integer.parseInt(height.trim());
      } catch (NumberFormatException e) {
        // not a number of pixels: the default applies
      }
    }
    return DEFAULT_HEIGHT;
  }

  /**
   * Whether this gadget shows the page at the given URL.
   */
  public boolean matchesUrl(String url) {
    return url != null && url.equals(getConfig().getUrl());
  }
}
