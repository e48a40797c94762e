package com.sysavio.neptune.widgettoolkit.client.widget;

import com.google.gwt.i18n.client.Constants;

/**
 * The default value applies whenever no localized properties entry overrides busyIndicatorMessage.
 */
public interface WidgetConstants extends Constants {
    /**
     * Default message displayed for the {@link BusyIndicator} widget.
     */
    @DefaultStringValue("Loading...")
    String busyIndicatorMessage();
}
