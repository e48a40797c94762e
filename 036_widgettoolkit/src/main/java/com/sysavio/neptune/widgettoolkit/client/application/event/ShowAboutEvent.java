/*
 * A GWT event that carries the NeptuneApplication it concerns and is passed to ShowAboutHandler
 * listeners through dispatch. getType creates its type key lazily, every instance shares that key,
 * and getAssociatedType returns it.
 */
package com.sysavio.neptune.widgettoolkit.client.application.event;

import com.google.gwt.event.shared.GwtEvent;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;

public class ShowAboutEvent extends GwtEvent<ShowAboutHandler> {
	private static Type<ShowAboutHandler> TYPE;
	private NeptuneApplication application;
	
	public ShowAboutEvent(NeptuneApplication application) {
		this.application = application;
	}

	public static Type<ShowAboutHandler> getType() {
		if (TYPE == null) {
			TYPE = new Type<ShowAboutHandler>();
		}
		
		return TYPE;
	}

	@Override
	public Type<ShowAboutHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ShowAboutHandler handler) {
		handler.onShowAbout(this);
	}
	
	public NeptuneApplication getApplication() {
		return application;
	}

}
