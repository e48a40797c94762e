package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Indicates that the data of the view is committed.
 * 
 * 
 * @param <T> Type of data to be committed
 *  */
public class ViewCommitEvent<T> extends GwtEvent<ViewCommitHandler<T>> {

	/**
	 * A {@link Type} of {@link ViewCommitEvent}
	 */
	private static GwtEvent.Type<ViewCommitHandler<?>> TYPE;

	private T data;
	
	public ViewCommitEvent(T data) {
		this.data = data;
	}

	/**
	 * Created on first call and reused afterwards; getAssociatedType returns this same field.
	 */
	public static GwtEvent.Type<ViewCommitHandler<?>> getType() {
		if (TYPE == null) {
			TYPE = new GwtEvent.Type<ViewCommitHandler<?>>();
		}
		return TYPE;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public Type<ViewCommitHandler<T>> getAssociatedType() {
		return (GwtEvent.Type) TYPE;
	}

	@Override
	protected void dispatch(ViewCommitHandler<T> handler) {
		handler.onCommit(this);
	}
	
	public T getData() {
		return data;
	}
}
