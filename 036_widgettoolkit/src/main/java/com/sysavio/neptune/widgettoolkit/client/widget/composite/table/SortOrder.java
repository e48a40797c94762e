/*
 * Gives the two sort directions, ascending and descending.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

public enum SortOrder {

	ASCENDING,
	DESCENDING;

}
