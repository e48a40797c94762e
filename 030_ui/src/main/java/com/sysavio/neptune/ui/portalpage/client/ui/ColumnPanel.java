package com.sysavio.neptune.ui.portalpage.client.ui;

import org.gwtportlets.portlet.client.layout.RowLayout;
import org.gwtportlets.portlet.client.ui.LayoutPanel;

/**
 * One column of the portal page: its gadgets one below the other.
 */
public class ColumnPanel extends LayoutPanel {

  private static final String STYLE_NAME = "portal-ColumnPanel";

  public ColumnPanel() {
    super(new RowLayout(true));
    setStylePrimaryName(STYLE_NAME);
  }
}
