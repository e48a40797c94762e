/*
 * Receives info text, error text, error markup as HTML, and a reset request.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer;

public interface IMessageListener {

	void setInfoMessage(String message);
	
	void setErrorMessage(String message);
	
	void setErrorHTML(String html);
	
	void reset();
	
}
