package com.sysavio.neptune.widgettoolkit.client.widget.dnd;

import com.google.gwt.user.client.ui.FlexTable;

/**
 * A RowBeforeMoveEvent stores information about a row move in a {@link FlexTable}.
 * This event is fired just before a row is being drag moved.
 * 
 * 
 */
public class TableRowBeforeMoveEvent {

	/**
	 * Carries the row indices of a pending move; a handler may call cancel() to stop the move.
	 */
	private FlexTable source;

	private int rowIndex;

	/**
	 * Index the row's content ends up at once the move completes.
	 */
	private int targetRowIndex;

	private boolean canceled;

	/**
	 * Initializes a new row move event. Move events are not allocated unless a user
	 * attempts to move a row in a {@link FlexTable}.
	 * 
	 * @param table the source table
	 * @param index old row index
	 * @param targetIndex new row index
	 */
	public TableRowBeforeMoveEvent(FlexTable table, int index, int targetIndex) {
		source = table;
		rowIndex = index;
		targetRowIndex = targetIndex;
		canceled = false;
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
	 * Returns original row index before row move.
	 * 
	 * @return row index;
	 */
	public int getRowIndex() {
		return rowIndex;
	}
	
	/**
	 * Returns target row index before row move.
	 * 
	 * @return row index;
	 */
	public int getTargetRowIndex() {
		return targetRowIndex;
	}
	
	/**
	 * gets if the row move event have been canceled.
	 * 
	 * @return the canceled
	 */
	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Cancels the row move event.
	 */
	public void cancel() {
		this.canceled = true;
	}
}
