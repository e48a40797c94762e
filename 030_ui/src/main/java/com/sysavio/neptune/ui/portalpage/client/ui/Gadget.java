package com.sysavio.neptune.ui.portalpage.client.ui;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.portalpage.client.HtmlPortletConfig;
import com.sysavio.neptune.ui.portalpage.client.NeptunePortletConfig;
import com.sysavio.neptune.ui.portalpage.client.PortletConfig;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlowContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import org.gwtportlets.portlet.client.layout.Container;
import org.gwtportlets.portlet.client.layout.RowLayout;

/**
 * A portlet shown on the portal page: a title bar with a close button above the portlet's
 * content. Its height is the fixed size of its row layout constraints; closing it removes it from
 * its column and fires a {@link GadgetCloseEvent}.
 */
public class Gadget extends Composite implements HasGadgetCloseHandlers {

  /** Height of a gadget whose portlet asks for none, in pixels. */
  public static final int DEFAULT_HEIGHT = 300;

  private static final String STYLE_NAME = "portal-Gadget";
  private static final String STYLE_TITLE_BAR = "portal-Gadget-titleBar";
  private static final String STYLE_TITLE = "portal-Gadget-title";
  private static final String STYLE_CLOSE = "portal-Gadget-close";
  private static final String STYLE_CONTENT = "portal-Gadget-content";

  private final PortletConfig config;
  private final LabelWidget titleLabel;
  private String titleText;

  /**
   * Creates the gadget of a portlet: remote portlets show their URL in a frame, local ones the
   * widget of their portlet factory.
   */
  public static Gadget createGadget(PortletConfig config) {
    if (config instanceof HtmlPortletConfig) {
      return new HtmlGadget((HtmlPortletConfig) config);
    }
    Widget content = null;
    if (config instanceof NeptunePortletConfig) {
      content = ((NeptunePortletConfig) config).getPortletFactory().getInstance();
    }
    return new Gadget(config, content);
  }

  protected Gadget(PortletConfig config, Widget content) {
    this.config = config;
    this.titleText = config.getTitle();

    FlowContainer panel = new FlowContainer();
    panel.setStylePrimaryName(STYLE_NAME);

    HorizontalContainer titleBar = new HorizontalContainer();
    titleBar.setStylePrimaryName(STYLE_TITLE_BAR);
    titleLabel = new LabelWidget(titleText);
    titleLabel.setStylePrimaryName(STYLE_TITLE);
    titleBar.add(titleLabel);
    ButtonWidget closeButton = new ButtonWidget("&times;", new ClickHandler() {
      public void onClick(ClickEvent event) {
        close();
      }
    });
    closeButton.setStylePrimaryName(STYLE_CLOSE);
    titleBar.add(closeButton);
    panel.add(titleBar);

    SimpleContainer contentContainer = new SimpleContainer();
    contentContainer.setStylePrimaryName(STYLE_CONTENT);
    if (content != null) {
      contentContainer.setWidget(content);
    }
    panel.add(contentContainer);

    initWidget(panel);
  }

  public PortletConfig getConfig() {
    return config;
  }

  public String getPortletId() {
    return config.getPortletId();
  }

  public String getComponent() {
    return config.getComponent();
  }

  public int getDefaultHeight() {
    return DEFAULT_HEIGHT;
  }

  /**
   * The height set by the layout constraints, else the shown height.
   */
  public int getHeight() {
    Object data = getLayoutData();
    if (data instanceof RowLayout.Constraints && ((RowLayout.Constraints) data).getSize() > 0) {
      return Math.round(((RowLayout.Constraints) data).getSize());
    }
    return getOffsetHeight();
  }

  /**
   * Sets the height in pixels and lays out the column again.
   */
  public void setHeight(int height) {
    setLayoutData(new RowLayout.Constraints(height, 0));
    if (getParent() instanceof Container) {
      ((Container) getParent()).layout();
    }
  }

  /**
   * Sets the title; {@link #update()} shows it.
   */
  public void setTitleText(String titleText) {
    this.titleText = titleText;
  }

  public String getTitleText() {
    return titleText;
  }

  /**
   * Shows the current title.
   */
  public void update() {
    titleLabel.setText(titleText);
  }

  public HandlerRegistration addGadgetCloseHandler(GadgetCloseHandler handler) {
    return addHandler(handler, GadgetCloseEvent.TYPE);
  }

  /**
   * Removes the gadget from its column and tells the close handlers.
   */
  protected void close() {
    Widget parent = getParent();
    removeFromParent();
    if (parent instanceof Container) {
      ((Container) parent).layout();
    }
    GadgetCloseEvent.fire(this);
  }
}
