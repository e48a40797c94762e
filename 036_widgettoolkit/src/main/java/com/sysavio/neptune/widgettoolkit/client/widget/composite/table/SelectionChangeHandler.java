/*
 * Callback that receives a SelectionChangeEvent carrying the selected records.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

public interface SelectionChangeHandler<K, R extends Record<K>> {

	void onSelectionChange(SelectionChangeEvent<K, R> event);

}
