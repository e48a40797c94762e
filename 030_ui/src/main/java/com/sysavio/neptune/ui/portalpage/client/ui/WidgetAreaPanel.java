package com.sysavio.neptune.ui.portalpage.client.ui;

import org.gwtportlets.portlet.client.layout.RowLayout;
import org.gwtportlets.portlet.client.ui.LayoutPanel;

/**
 * The area of the portal page below the application header; the style sheet places it there
 * (style name "portal-WidgetAreaPanel").
 */
public class WidgetAreaPanel extends LayoutPanel {

  private static final String STYLE_NAME = "portal-WidgetAreaPanel";

  public WidgetAreaPanel() {
    super(new RowLayout(true));
    setStylePrimaryName(STYLE_NAME);
  }
}
