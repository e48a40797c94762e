/*
 * A GWT event delivered to ShowUserGuideHandler listeners, holding the NeptuneApplication passed
 * to its constructor. The first call to getType creates the static type key, and every later call
 * and getAssociatedType return that same key.
 */
package com.sysavio.neptune.widgettoolkit.client.application.event;

import com.google.gwt.event.shared.GwtEvent;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;

public class ShowUserGuideEvent extends GwtEvent<ShowUserGuideHandler> {
	private static Type<ShowUserGuideHandler> TYPE;
	private NeptuneApplication application;
	
	public ShowUserGuideEvent(NeptuneApplication application) {
		this.application = application;
	}

	public static Type<ShowUserGuideHandler> getType() {
		if (TYPE == null) {
			TYPE = new Type<ShowUserGuideHandler>();
		}
		
		return TYPE;
	}

	@Override
	public Type<ShowUserGuideHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ShowUserGuideHandler handler) {
		handler.onShowUserGuide(this);		
	}
	
	public NeptuneApplication getApplication() {
		return application;
	}

}
