package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;

/**
 * A listener for close events.
 * 
 */
public interface CloseListener
{
    /**
     * The specified portlet was closed.
     *
     * @param portlet the portlet that was closed
     */
    public void onClose(Portlet portlet);
}
