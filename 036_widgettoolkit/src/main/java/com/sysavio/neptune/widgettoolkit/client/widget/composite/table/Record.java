/*
 * Marks a row object that exposes its key of type K.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

public interface Record<K> {
	
	K getKey();

}
