/*
 * Hands out widgets of type T and takes them back through release.
 */
package com.sysavio.neptune.widgettoolkit.client.application;

import com.google.gwt.user.client.ui.Widget;

public interface TypedWidgetFactory<T extends Widget> {

	T getInstance();
	
	void release(T widget);	
}
