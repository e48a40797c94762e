/*
 * Drop controller for dragging rows within one FlexTable. onDrop checks that a
 * TableRowDragController dragged a row of this same table, and it finds the target row from the
 * mouse position. It then asks each registered TableRowMoveHandler whether to go on. If none
 * cancels, the dragged row's content is copied into a newly inserted row and the old row is
 * removed. Handlers then get the after-move event. A small IndexedPanel adapter lets the position
 * search treat table rows as widgets.
 */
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
 * extend from {@link AbstractPositioningDropController} to handling
 * drag-drop to move table row content to the target row position.
 * </p>
 * Note this drop controller does not move rows in the table in real
 * time. Instead, it only relocates the content of the dragged row to
 * the position of selected drop target.
 * 
 */
public class TableRowMoveController extends AbstractPositioningDropController {

	/**
	 * Adapter that lets DOMUtil.findIntersect treat each table row as one indexed widget.
	 */
	private final IndexedTablePanel tableWrapper;

	private List<TableRowMoveHandler> handlers = new ArrayList<TableRowMoveHandler>();

	/**
	 * @param table the table that can be drop targeted for
	 * row move controller.
	 */
	public TableRowMoveController(FlexTable table) {
		super(table);
		tableWrapper = new IndexedTablePanel(table);
	}

	@Override
	public FlexTable getDropTarget() {
		return (FlexTable) super.getDropTarget();
	}


	@Override
	public void onDrop(DragContext context) {
		// Only a TableRowDragController supplies a dragged row index; other drags return early
		// without reaching super.onDrop.
		if (!(context.dragController instanceof TableRowDragController)) {
			return;
		}
		TableRowDragController dragController = (TableRowDragController) context.dragController;
		FlexTable table = getDropTarget();

		// A row dragged from a different table is ignored.
		if (!table.equals(dragController.getTable())) {
			return;
		}

		int index = dragController.getDraggedRowIndex();
		int targetIndex = getTargetRowIndex(context);

		if (!isValidIndex(index) || !isValidIndex(targetIndex)) {
			return;
		}
		
		TableRowBeforeMoveEvent event = new TableRowBeforeMoveEvent(table, index, targetIndex);
		
		for (TableRowMoveHandler handler : handlers) {
			handler.onBeforeRowMove(event);
			
			// Checked after each handler, so one cancel stops later handlers from being asked and
			// skips the move and the after-move event.
			if (event.isCanceled()) {
				return;
			}
		}
		
		moveRow(index, targetIndex);
		
		TableRowMoveEvent moveEvent = new TableRowMoveEvent(table, index, targetIndex);
		
		for (TableRowMoveHandler handler : handlers) {
			handler.onRowMove(moveEvent);
		}
		
		// The base class handling runs only after a completed move, because every early return
		// skips it.
		super.onDrop(context);
	}
	
	/**
	 * Overridable hook called between the before and after events; by default it copies content
	 * through moveRowContent.
	 */
	protected void moveRow(int index, int targetIndex) {
		moveRowContent(index, targetIndex);
	}

	public void addTableRowMoveHandler(TableRowMoveHandler handler) {
		// Null and duplicate handlers are ignored, so each handler is notified once per event.
		if(handler == null || handlers.contains(handler)) {
			return;
		}
		handlers.add(handler);
	}

	public void removeTableRowMoveHandler(TableRowMoveHandler handler) {
		handlers.remove(handler);
	}

	private int getTargetRowIndex(DragContext context) {
		CoordinateLocation location = new CoordinateLocation(context.mouseX, context.mouseY);
		LocationWidgetComparator comparator = LocationWidgetComparator.BOTTOM_HALF_COMPARATOR;
		// The intersect index is shifted down by one; a result of 0 gives -1, which isValidIndex
		// then rejects.
		int targetIndex = DOMUtil.findIntersect(tableWrapper, location, comparator) - 1;
		return targetIndex;
	}

	/**
	 * Bounds against the current row count; with 5 rows only 0 to 4 pass.
	 */
	private boolean isValidIndex(int rowIndex) {
		return rowIndex >= 0 && rowIndex < getDropTarget().getRowCount();
	}

	protected void moveRowContent(int source, int target) {
		FlexTable table = getDropTarget();
		// The same index means no change, so no row is inserted.
		if (target == source) {
			return;
		}
		// When moving down, the copy is inserted after the target. For source 1 and target 3 the
		// insert goes at 4, and removing row 1 leaves the copy at 3.
		if (target > source) {
			target++;
		}
		table.insertRow(target);
		// Inserting above the source pushes it down one. For source 4 and target 1 the source
		// becomes 5, and its removal leaves the copy at 1.
		if (target < source) {
			source++;
		}
		// The column count comes from the source row, and each cell copies its widget or HTML, its
		// style name and its column span.
		for (int column = 0; column < table.getCellCount(source); column++) {

			Widget w = table.getWidget(source, column);
			if (w != null) {
				// Placing the widget in the target cell detaches it from the source cell, since
				// GWT re-parents a widget when it is added elsewhere.
				table.setWidget(target, column, w);
			} else {
				// A cell without a widget has its HTML wrapped in a new HTML widget, so the target
				// cell holds the same markup.
				HTML html = new HTML(table.getHTML(source, column));
				table.setWidget(target, column, html);
			}

			String style = table.getCellFormatter().getStyleName(source, column);
			table.getCellFormatter().setStyleName(target, column, style);

			int columnSpan = table.getFlexCellFormatter().getColSpan(source, column);
			table.getFlexCellFormatter().setColSpan(target, column, columnSpan);
		}
		String rowStyle = table.getRowFormatter().getStyleName(source);
		table.getRowFormatter().setStyleName(target, rowStyle);

		// The source is removed only after all copying, so the indices adjusted above stay valid
		// during the copy.
		table.removeRow(source);
	}

	/**
	 * The controller's position search uses only getWidget and getWidgetCount; the other methods
	 * throw.
	 */
	private static final class IndexedTablePanel implements IndexedPanel {
		private final FlexTable table;

		public IndexedTablePanel(FlexTable table) {
			this.table = table;
		}

		/**
		 * Only a row's first cell stands for the row in the intersect search.
		 */
		public Widget getWidget(int index) {
			// The contract used in this controller is pretty
			// limited so this seems a safe approach
			return table.getWidget(index, 0);
		}

		/**
		 * Counts rows, so indices from findIntersect refer to table rows.
		 */
		public int getWidgetCount() {
			return table.getRowCount();
		}

		public int getWidgetIndex(Widget child) {
			throw new UnsupportedOperationException();
		}

		public boolean remove(int index) {
			throw new UnsupportedOperationException();
		}

	}
}
