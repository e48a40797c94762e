package com.sysavio.neptune.widgettoolkit.client.widget.dnd;

import com.google.gwt.user.client.ui.FlexTable;

/**
 * A RowMoveEvent stores information about a row move in a {@link FlexTable}.
 * 
 * 
 */
public class TableRowMoveEvent {

  /**
   * Indices are the same values passed to the before-event for this move.
   */
  private FlexTable source;

  private int oldRowIndex;

  private int rowIndex;

  /**
   * Initializes a new row move event. Move events are not allocated unless a user
   * attempts to move a row in a {@link FlexTable}.
   * 
   * @param table the source table
   * @param oldIndex old row index
   * @param currentIndex current row index which is the target move index 
   */
  public TableRowMoveEvent(FlexTable table, int oldIndex, int currentIndex) {
    source = table;
    oldRowIndex = oldIndex;
    rowIndex = currentIndex;
  }

  /**
   * Returns the source of the drag event.
   * 
   * @return the source
   */
  public FlexTable getSource() {
    return source;
  }

  /**
   * Returns current row index for the dragged row.
   * 
   * @return row index;
   */
  public int getRowIndex() {
    return rowIndex;
  }

  public int getOldRowIndex() {
    return oldRowIndex;
  }

}
