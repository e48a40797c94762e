/*
 * A TypedWidgetFactory fixed to plain Widget, for callers that need no narrower type.
 */
package com.sysavio.neptune.widgettoolkit.client.application;

import com.google.gwt.user.client.ui.Widget;

public interface WidgetFactory extends TypedWidgetFactory<Widget> {

}
