package com.sysavio.neptune.ui.portalpage.client.ui;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.portalpage.client.PortletConfig;

import java.util.ArrayList;

import org.gwtportlets.portlet.client.WidgetFactory;
import org.gwtportlets.portlet.client.layout.RowLayout;
import org.gwtportlets.portlet.client.ui.LayoutPanel;

/**
 * The columns of the portal page side by side. A column's width is its share of the page width,
 * the widths of all columns adding up to 100 unless changed; the page starts with two columns of
 * equal width and gets more when a widget is added to a further column.
 */
public class ColumnSizingLayoutPanel extends LayoutPanel {

  private static final String STYLE_NAME = "portal-ColumnSizingLayoutPanel";

  /** Width of a new column. */
  private static final int DEFAULT_COLUMN_WIDTH = 50;

  /** Number of columns a new page has. */
  private static final int DEFAULT_COLUMN_COUNT = 2;

  public ColumnSizingLayoutPanel() {
    super(new RowLayout(false));
    setStylePrimaryName(STYLE_NAME);
    for (int i = 0; i < DEFAULT_COLUMN_COUNT; i++) {
      getColumn(i);
    }
  }

  public int getColumnCount() {
    return getWidgetCount();
  }

  /**
   * Returns the column at the index, adding columns up to it when needed.
   */
  public ColumnPanel getColumn(int columnIndex) {
    while (getWidgetCount() <= columnIndex) {
      add(new ColumnPanel(), new RowLayout.Constraints(0, DEFAULT_COLUMN_WIDTH));
    }
    return (ColumnPanel) getWidget(columnIndex);
  }

  /**
   * Adds a widget at the bottom of a column.
   *
   * @param height the widget's height in pixels
   */
  public void addWidgetToColumn(int columnIndex, Widget widget, int height) {
    getColumn(columnIndex).add(widget, height);
  }

  public int getColumnWidth(int columnIndex) {
    Object data = getColumn(columnIndex).getLayoutData();
    return (data instanceof RowLayout.Constraints) ? Math.round(((RowLayout.Constraints) data).getWeight())
        : DEFAULT_COLUMN_WIDTH;
  }

  public void setColumnWidth(int columnIndex, int width) {
    getColumn(columnIndex).setLayoutData(new RowLayout.Constraints(0, width));
  }

  /**
   * Describes the page as it is: the column widths and the portlet and height of each gadget. The
   * widget it creates has new gadgets for the same portlets.
   */
  public static class Factory implements WidgetFactory<ColumnSizingLayoutPanel> {

    private static final long serialVersionUID = 1L;

    private ArrayList<Integer> columnWidths = new ArrayList<Integer>();
    private ArrayList<ArrayList<PortletConfig>> portlets = new ArrayList<ArrayList<PortletConfig>>();
    private ArrayList<ArrayList<Integer>> heights = new ArrayList<ArrayList<Integer>>();

    public Factory() {
    }

    public Factory(ColumnSizingLayoutPanel columns) {
      for (int i = 0; i < columns.getColumnCount(); i++) {
        columnWidths.add(columns.getColumnWidth(i));
        ArrayList<PortletConfig> columnPortlets = new ArrayList<PortletConfig>();
        ArrayList<Integer> columnHeights = new ArrayList<Integer>();
        ColumnPanel column = columns.getColumn(i);
        for (int j = 0; j < column.getWidgetCount(); j++) {
          Widget widget = column.getWidget(j);
          if (widget instanceof Gadget) {
            columnPortlets.add(((Gadget) widget).getConfig());
            columnHeights.add(((Gadget) widget).getHeight());
          }
        }
        portlets.add(columnPortlets);
        heights.add(columnHeights);
      }
    }

    public ColumnSizingLayoutPanel createWidget() {
      ColumnSizingLayoutPanel columns = new ColumnSizingLayoutPanel();
      for (int i = 0; i < columnWidths.size(); i++) {
        columns.setColumnWidth(i, columnWidths.get(i));
        for (int j = 0; j < portlets.get(i).size(); j++) {
          columns.addWidgetToColumn(i, Gadget.createGadget(portlets.get(i).get(j)), heights.get(i).get(j));
        }
      }
      return columns;
    }
  }
}
