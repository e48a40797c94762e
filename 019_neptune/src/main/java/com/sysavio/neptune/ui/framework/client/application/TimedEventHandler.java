/*
 * Callback contract that receives each dispatched TimedEvent through onTimerElapsed.
 */
package com.sysavio.neptune.ui.framework.client.application;

import com.google.gwt.event.shared.EventHandler;

public interface TimedEventHandler extends EventHandler  {

    public void onTimerElapsed(TimedEvent event);
}
