/*
 * GWT event announcing a change of page size. It carries the requested size together with the
 * PageFeature passed in by whoever fired it. dispatch forwards the event to onPageResize on each
 * handler registered under the key from getType().
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event;

import com.google.gwt.event.shared.GwtEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;

/**
 * Event to indicate that the page size has changed
 */
public class PageResizeEvent extends GwtEvent<PageResizeHandler>  {
	
	private static com.google.gwt.event.shared.GwtEvent.Type<PageResizeHandler> TYPE;
	
	private final int newPageSize;
	private final PageFeature pageFeature;

	public PageResizeEvent(int newPageSize, PageFeature paginator) {
		this.newPageSize = newPageSize;
		this.pageFeature = paginator;
	}
	
	public static com.google.gwt.event.shared.GwtEvent.Type<PageResizeHandler> getType() {
		if(TYPE == null) {
			TYPE = new Type<PageResizeHandler>();
		}
		return TYPE;
	}

	/**
	 * Reads the static field directly, so it returns the key only after getType() has been called
	 * at least once.
	 */
	@Override
	public com.google.gwt.event.shared.GwtEvent.Type<PageResizeHandler> getAssociatedType() {
		return TYPE;
	}
	
	@Override
	protected void dispatch(PageResizeHandler handler) {
		handler.onPageResize(this);
	}
	
	public int getNewPageSize() {
		return newPageSize;
	}
	
	public PageFeature getPageFeature() {
		return pageFeature;
	}

}
