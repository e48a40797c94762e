/*
 * Declares one no-argument hook, updateSize, for implementers to recompute size.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer;

public interface IResizable {
	
	void updateSize();

}
