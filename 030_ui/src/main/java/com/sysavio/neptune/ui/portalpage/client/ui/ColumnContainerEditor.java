package com.sysavio.neptune.ui.portalpage.client.ui;

import com.google.gwt.user.client.ui.Widget;

import org.gwtportlets.portlet.client.edit.LayoutEditor;

/**
 * Editor of the columns of the portal page: dragging the border between two columns moves width
 * from one to the other.
 */
public class ColumnContainerEditor extends LayoutEditor {

  /** How near the border, in pixels, a drag starts. */
  private static final int GRIP = 6;

  /** The narrowest a column can be made. */
  private static final int MIN_WIDTH = 10;

  /** Index of the column left of the border being dragged, -1 when none. */
  private int resizing = -1;
  private int startX;
  private int leftWidth;
  private int rightWidth;

  @Override
  public boolean onMouseDown(int x, int y) {
    ColumnSizingLayoutPanel panel = (ColumnSizingLayoutPanel) getContainer();
    for (int i = 0; i < panel.getColumnCount() - 1; i++) {
      Widget column = panel.getColumn(i);
      int border = column.getAbsoluteLeft() + column.getOffsetWidth();
      if (Math.abs(x - border) <= GRIP && y >= panel.getAbsoluteTop()
          && y < panel.getAbsoluteTop() + panel.getOffsetHeight()) {
        resizing = i;
        startX = x;
        leftWidth = panel.getColumnWidth(i);
        rightWidth = panel.getColumnWidth(i + 1);
        return true;
      }
    }
    return false;
  }

  @Override
  public void onMouseMove(int x, int y) {
    if (resizing < 0) {
      return;
    }
    ColumnSizingLayoutPanel panel = (ColumnSizingLayoutPanel) getContainer();
    int totalWidth = 0;
    for (int i = 0; i < panel.getColumnCount(); i++) {
      totalWidth += panel.getColumnWidth(i);
    }
    int pixels = Math.max(1, panel.getOffsetWidth());
    int pair = leftWidth + rightWidth;
    int left = leftWidth + Math.round((float) (x - startX) * totalWidth / pixels);
    left = Math.max(MIN_WIDTH, Math.min(pair - MIN_WIDTH, left));
    panel.setColumnWidth(resizing, left);
    panel.setColumnWidth(resizing + 1, pair - left);
    panel.layout();
  }

  @Override
  public void onMouseUp(int x, int y) {
    resizing = -1;
  }
}
