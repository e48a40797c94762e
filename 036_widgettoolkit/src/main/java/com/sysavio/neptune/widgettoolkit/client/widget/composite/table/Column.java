/*
 * Describes one table column: its name, display name, cell style, width, and a View built per
 * record.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

public interface Column<A, R extends Record<?>> {
	
	String getName();
	String getDisplayName();
	View<A> getView(R record);
	String getCellStyle();
	String getColumnWidth();

}
