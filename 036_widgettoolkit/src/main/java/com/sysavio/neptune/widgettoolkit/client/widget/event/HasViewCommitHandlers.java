/*
 * Lets a view accept commit listeners typed by the data it commits.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.HandlerRegistration;

public interface HasViewCommitHandlers<T> {

  HandlerRegistration addViewCommitHandler(ViewCommitHandler<T> handler);

}
