/*
 * Carries the widget that raised a selection change and the selected records, both fixed at
 * construction. The list is kept by reference, not copied, so later changes to it show through.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public class SelectionChangeEvent<K, R extends Record<K>> extends TableViewEvent {
	
	private Widget source;
	private List<R> selectedRecords;
	
	public SelectionChangeEvent(Widget source, List<R> selectedRecords) {
		this.source = source;
		this.selectedRecords = selectedRecords;
	}
	
	public Widget getSource() {
		return source;
	}
	
	public List<R> getSelectedRecords() {
		return selectedRecords;
	}

}
