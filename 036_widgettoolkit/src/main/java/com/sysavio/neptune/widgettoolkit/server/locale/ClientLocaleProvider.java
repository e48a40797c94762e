/*
 * Keeps a client locale per thread in one shared instance: setLocale stores it for the calling
 * thread, getLocale returns that thread's value (null if unset), and removeLocale clears it.
 */
package com.sysavio.neptune.widgettoolkit.server.locale;

import java.util.Locale;

public final class ClientLocaleProvider implements IClientLocaleProvider {
    private static final ClientLocaleProvider instance = new ClientLocaleProvider();
    private ThreadLocal<Locale> locale;
    
    private ClientLocaleProvider() {
        this.locale = new ThreadLocal<Locale>();
    }
    
    public static IClientLocaleProvider getClientLocaleProvider() {
        return instance;
    }
    
    @Override
    public Locale getLocale() {
        return instance.locale.get();
    }
    
    public static void setLocale(Locale locale) {
        instance.locale.set(locale);
    }
    
    /**
     * Without this call, a pooled thread keeps the old locale for its next task.
     */
    public static void removeLocale() {
        instance.locale.remove();
    }
}
