/*
 * Converts record keys of type K to strings and back again.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

public interface KeySerializer<K> {

	K fromString(String string);
	String toString(K key);
	
}
