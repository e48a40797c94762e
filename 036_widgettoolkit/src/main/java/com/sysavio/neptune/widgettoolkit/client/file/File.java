package com.sysavio.neptune.widgettoolkit.client.file;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * File Object
 */
public class File extends JavaScriptObject {

	protected File () {
	}

	public final native String getName () /*-{
		return this.name;
	}-*/;

	/**
	 * The browser value is typed as String here; the uploader parses it with Long.parseLong.
	 */
	public final native String getSize () /*-{
		return String(this.size);
	}-*/;

	public final native String getType () /*-{
		return this.type;
	}-*/;
}
