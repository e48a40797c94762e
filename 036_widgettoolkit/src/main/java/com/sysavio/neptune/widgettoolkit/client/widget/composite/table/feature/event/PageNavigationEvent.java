/*
 * GWT event announcing a move to another page. It carries the requested page number together with
 * the PageFeature passed in by whoever fired it. dispatch forwards the event to onPageNavigation
 * on each handler registered under the key from getType().
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event;

import com.google.gwt.event.shared.GwtEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;

/**
 * Event to indicate page navigation
 */
public class PageNavigationEvent extends GwtEvent<PageNavigationHandler>  {
	
	private static com.google.gwt.event.shared.GwtEvent.Type<PageNavigationHandler> TYPE;
	
	private final int newPageNumber;
	private final PageFeature pageFeature;

	public PageNavigationEvent(int newPageNumber, PageFeature paginator) {
		this.newPageNumber = newPageNumber;
		this.pageFeature = paginator;
	}
	
	public static com.google.gwt.event.shared.GwtEvent.Type<PageNavigationHandler> getType() {
		// The Type key is created on the first call and reused afterwards, so registrations and
		// fired events share one key.
		if(TYPE == null) {
			TYPE = new Type<PageNavigationHandler>();
		}
		return TYPE;
	}

	@Override
	public com.google.gwt.event.shared.GwtEvent.Type<PageNavigationHandler> getAssociatedType() {
		return TYPE;
	}
	
	@Override
	protected void dispatch(PageNavigationHandler handler) {
		handler.onPageNavigation(this);
	}
	
	public int getNewPageNumber() {
		return newPageNumber;
	}

	public PageFeature getPageFeature() {
		return pageFeature;
	}
	
}
