/*
 * A checked exception with an optional message that GWT RPC can serialize, because it implements
 * both Serializable and IsSerializable.
 */
package com.sysavio.neptune.widgettoolkit.client.application;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

@SuppressWarnings("serial")
public class NeptuneException extends Exception implements Serializable, IsSerializable{

	private static final long serialVersionUID = 1L;

	public NeptuneException() {
		super();
	}

	public NeptuneException(String message) {
		super(message);
	}
	
}
