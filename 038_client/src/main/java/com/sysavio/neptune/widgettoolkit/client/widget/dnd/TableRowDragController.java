package com.sysavio.neptune.widgettoolkit.client.widget.dnd;

import com.allen_sauer.gwt.dnd.client.DragContext;
import com.allen_sauer.gwt.dnd.client.PickupDragController;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

/**
 * A drag controller for dragging the rows of a {@link FlexTable} by a handle widget placed in the
 * row. While dragging, a copy of the row follows the mouse and the row itself stays in place; the
 * {@link TableRowMoveController} registered as drop controller moves it on drop, reading the
 * dragged row from {@link #getDraggedRowIndex()}.
 * 
 * @see TableRowMoveController
 */
public class TableRowDragController extends PickupDragController {

  private static final String STYLE_PROXY = "nwt-TableRowDragProxy";

  private final FlexTable table;

  /**
   * The row being dragged, or -1 while no drag is running.
   */
  private int draggedRowIndex = -1;

  /**
   * Constructs a {@link TableRowDragController} for the rows of the supplied table.
   * 
   * @param boundaryPanel the panel the drag is constrained to
   * @param table the table whose rows are dragged
   */
  public TableRowDragController(AbsolutePanel boundaryPanel, FlexTable table) {
    super(boundaryPanel, false);
    this.table = table;
    setBehaviorDragProxy(true);
    setBehaviorMultipleSelection(false);
  }

  /**
   * @return the table whose rows are dragged
   */
  public FlexTable getTable() {
    return table;
  }

  /**
   * @return the index of the row being dragged, or -1 while no drag is running
   */
  public int getDraggedRowIndex() {
    return draggedRowIndex;
  }

  @Override
  public void dragStart() {
    draggedRowIndex = findRowIndex(context.draggable);
    super.dragStart();
  }

  @Override
  public void dragEnd() {
    // The drop controller reads the row index during super.dragEnd(), so it is cleared after.
    super.dragEnd();
    draggedRowIndex = -1;
  }

  /**
   * The proxy is a one-row table holding a copy of the dragged row, as wide as the table.
   */
  @Override
  protected Widget newDragProxy(DragContext context) {
    if (draggedRowIndex < 0) {
      return super.newDragProxy(context);
    }
    Element row = table.getRowFormatter().getElement(draggedRowIndex);
    HTML proxy = new HTML("<table class=\"" + table.getStyleName() + "\">" + row.getString() + "</table>");
    proxy.addStyleName(STYLE_PROXY);
    proxy.setWidth(table.getOffsetWidth() + "px");
    return proxy;
  }

  /**
   * Returns the row holding the given widget in one of its cells, or -1.
   */
  private int findRowIndex(Widget widget) {
    if (widget == null) {
      return -1;
    }
    for (int row = 0; row < table.getRowCount(); row++) {
      for (int col = 0; col < table.getCellCount(row); col++) {
        if (table.getCellFormatter().getElement(row, col).isOrHasChild(widget.getElement())) {
          return row;
        }
      }
    }
    return -1;
  }
}
