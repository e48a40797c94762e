package com.sysavio.neptune.widgettoolkit.client.widget;

/**
 * This interface is to be implemented by all Neptune Widgets.
 * 
 */
public interface INeptuneWidget {
}
