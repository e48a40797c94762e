/*
 * A WidgetFactory that returns the single widget given at construction on every call and ignores
 * release, so all callers share that instance.
 */
package com.sysavio.neptune.widgettoolkit.client.application;

import com.google.gwt.user.client.ui.Widget;

public class SingletonWidgetFactory implements WidgetFactory {
	
	private final Widget widget;
	
	public SingletonWidgetFactory(Widget widget) {
		this.widget = widget;
	}

	@Override
	public Widget getInstance() {
		return widget;
	}

	@Override
	public void release(Widget widget) {
		// No implementation
	}
	
}
