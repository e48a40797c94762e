package com.sysavio.neptune.widgettoolkit.client.widget.dnd;

import com.allen_sauer.gwt.dnd.client.DragContext;
import com.allen_sauer.gwt.dnd.client.drop.AbstractPositioningDropController;
import com.allen_sauer.gwt.dnd.client.util.CoordinateLocation;
import com.allen_sauer.gwt.dnd.client.util.DOMUtil;
import com.allen_sauer.gwt.dnd.client.util.LocationWidgetComparator;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IndexedPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop controller for moving and reordering rows within a {@link FlexTable}.
 * It listens to row drag and drop events, and after updating the UI it fires a
 * {@link TableRowMoveEvent} to any registered
 * {@link TableRowMoveHandler}.
 * 
 * <p>
 * This drop controller should be used in conjunction with a
 * {@link TableRowDragController}.
 * </p>
 * 
 * @see TableRowDragController
 * @see TableRowMoveEvent
 * @see TableRowMoveHandler
 */
public class TableRowMoveController extends AbstractPositioningDropController {

  private List<TableRowMoveHandler> handlers;
  private final IndexedTablePanel tableWrapper;

  /**
   * Constructs a {@link TableRowMoveController} for the supplied
   * {@link FlexTable}.
   * 
   * @param table the flex table to attach
   */
  public TableRowMoveController(FlexTable table) {
    super(table);
    this.handlers = new ArrayList<TableRowMoveHandler>();
    this.tableWrapper = new IndexedTablePanel(table);
  }

  @Override
  public FlexTable getDropTarget() {
    return (FlexTable) super.getDropTarget();
  }

  @Override
  public void onDrop(DragContext context) {
    // Drags from any other controller, or from another table, are ignored without any event.
    if (!(context.dragController instanceof TableRowDragController)) {
      return;
    }

    TableRowDragController dragController = (TableRowDragController) context.dragController;
    FlexTable table = getDropTarget();

    // check for dragging from one table to another
    if (!table.equals(dragController.getTable())) {
      return;
    }

    int from = dragController.getDraggedRowIndex();
    int to = getTargetRowIndex(context);

    // check for invalid destinations
    if (!isValidIndex(from) || !isValidIndex(to)) {
      return;
    }

    // fire pre-move event
    TableRowBeforeMoveEvent beforeEvent = new TableRowBeforeMoveEvent(table, from,
        to);
    for (TableRowMoveHandler handler : handlers) {
      handler.onBeforeRowMove(beforeEvent);
      // The first handler that cancels stops the move. Later handlers get no before-event, and no
      // post-move event fires.
      if (beforeEvent.isCanceled()) {
        return;
      }
    }

    // move row in the widget
    moveRow(from, to);

    // fire post-move event
    TableRowMoveEvent moveEvent = new TableRowMoveEvent(table, from, to);
    for (TableRowMoveHandler handler : handlers) {
      handler.onRowMove(moveEvent);
    }

    super.onDrop(context);
  }

  /**
   * Perform the actual move of the row within the table.
   * 
   * @param fromIndex The originating index
   * @param toIndex The destination index
   */
  public void moveRow(int fromIndex, int toIndex) {
    moveRowContent(fromIndex, toIndex);
  }

  /**
   * Add a {@link TableRowMoveHandler} to receive row move events for
   * the table.
   * 
   * @param handler the handler to add
   */
  public void addTableRowMoveHandler(TableRowMoveHandler handler) {
    // Null and already-registered handlers are ignored, so each handler gets each event once.
    if (handler != null && !handlers.contains(handler)) {
      handlers.add(handler);
    }
  }

  /**
   * Remove a {@link TableRowMoveHandler} so it no longer receives row move
   * events for the table.
   * 
   * @param handler the handler to remove
   */
  public void removeTableRowMoveHandler(TableRowMoveHandler handler) {
    handlers.remove(handler);
  }

  private int getTargetRowIndex(DragContext context) {
    final CoordinateLocation location = new CoordinateLocation(
        context.mouseX, context.mouseY);
    LocationWidgetComparator comparator = LocationWidgetComparator.BOTTOM_HALF_COMPARATOR;

    // The comparator's hit index minus one is the target row. A result outside the table is
    // rejected by isValidIndex in onDrop.
    return DOMUtil.findIntersect(tableWrapper, location, comparator) - 1;
  }

  private boolean isValidIndex(int rowIndex) {
    return rowIndex >= 0 && rowIndex < getDropTarget().getRowCount();
  }

  /**
   * Move the content of the row at fromIndex to toIndex.
   * 
   * @param fromIndex The index of the row being moved
   * @param toIndex The new index for the row
   */
  protected void moveRowContent(int fromIndex, int toIndex) {
    FlexTable table = getDropTarget();

    // Dropping a row on itself changes nothing, but onDrop still fires both events.
    if (toIndex == fromIndex) {
      return;
    }

    // Moving down inserts below the target, because removing the source row afterwards shifts
    // everything up by one. Example: from 1 to 3 inserts at 4, and after row 1 is removed the copy
    // sits at 3.
    int insertIndex = toIndex;
    if (toIndex > fromIndex) {
      insertIndex += 1;
    }

    table.insertRow(insertIndex);

    // Inserting above the source pushes it down one row. Example: from 3 to 1 inserts at 1, so the
    // source is now at 4.
    if (insertIndex < fromIndex) {
      ++fromIndex;
    }

    // Iterate over each column/cell for the row being moved
    for (int colIndex = 0; colIndex < table.getCellCount(fromIndex); colIndex++) {
      Widget w = table.getWidget(fromIndex, colIndex);
      if (w != null) {
        table.setWidget(insertIndex, colIndex, w);
      } else {
        HTML html = new HTML(table.getHTML(fromIndex, colIndex));
        table.setWidget(insertIndex, colIndex, html);
      }
      String style = table.getCellFormatter().getStyleName(fromIndex,
          colIndex);
      table.getCellFormatter().setStyleName(insertIndex, colIndex, style);
      int colSpan = table.getFlexCellFormatter().getColSpan(fromIndex,
          colIndex);
      table.getFlexCellFormatter().setColSpan(insertIndex, colIndex,
          colSpan);
    }

    String style = table.getRowFormatter().getStyleName(fromIndex);
    table.getRowFormatter().setStyleName(insertIndex, style);

    // The source row is removed last, after every cell and style has been copied out of it.
    table.removeRow(fromIndex);
  }

  /**
   * Exposes the rows of a {@link FlexTable} as an {@link IndexedPanel}, using
   * the widget in the first cell of each row, so that the drop position can be
   * located.
   */
  private static final class IndexedTablePanel implements IndexedPanel {

    private final FlexTable table;

    public IndexedTablePanel(final FlexTable table) {
      this.table = table;
    }

    @Override
    public Widget getWidget(int index) {
      // Each row is located by the widget in its first cell.
      return table.getWidget(index, 0);
    }

    @Override
    public int getWidgetCount() {
      return table.getRowCount();
    }

    @Override
    public int getWidgetIndex(Widget child) {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(int index) {
      throw new UnsupportedOperationException();
    }
  }

}
