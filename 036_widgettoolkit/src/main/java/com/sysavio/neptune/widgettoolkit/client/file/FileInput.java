/*
 * Wraps a browser file input element as a GWT overlay type, so Java code can read its selected
 * files.
 */
package com.sysavio.neptune.widgettoolkit.client.file;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

/**
 * Input Object
 */
public class FileInput extends JavaScriptObject {

	protected FileInput () {
	}

	/**
	 * Returns the element's native files list untyped; FileUploader casts its first entry to File.
	 */
	public final native JsArray getFiles () /*-{
		return this.files;
	}-*/;

}
