/*
 * A factory contract for Portlet widgets that also returns an associated Component.
 */
package com.sysavio.neptune.widgettoolkit.client.application;

import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;

public interface PortletFactory extends TypedWidgetFactory<Portlet> {

	Component getComponent();
}
