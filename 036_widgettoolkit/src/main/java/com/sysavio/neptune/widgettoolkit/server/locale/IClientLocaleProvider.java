package com.sysavio.neptune.widgettoolkit.server.locale;

import java.util.Locale;

/**
 * This provides access to the client's locale.
 * 
 * Provides access to the currently preferred locale of the client. Note that
 * this
 * is backed by a ThreadLocal in the ClientLocaleProvider so calls in the same
 * thread always see the latest locale set for that given thread.
 */
public interface IClientLocaleProvider {
    /**
     * Returns null when no locale has been set on the calling thread.
     */
    public Locale getLocale();
}
