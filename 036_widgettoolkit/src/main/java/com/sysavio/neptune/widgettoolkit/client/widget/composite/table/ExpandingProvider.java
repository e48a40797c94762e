/*
 * Builds an expansion widget for a parent row and is told when that row's selection changes. It
 * reports selected child records either for one row or across all rows.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public interface ExpandingProvider<K, R extends Record<K>, CK, C extends Record<CK>> {

	public Widget getWidget(R row);

	public void parentSelectionChanged(R row, boolean isSelected);

	public List<C> getSelectedRecords(R row);

	public List<C> getSelectedRecords();

}
