/*
 * Declares one method through which a component takes an IMessageListener.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer;

public interface IMessageEmitter {
	
	void registerMessageListener(IMessageListener listener);

}
