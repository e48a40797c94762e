package com.sysavio.neptune.widgettoolkit.server.locale;

import java.util.Locale;

/**
 * Simple utility class to set the current locale. The locale is stored in a
 * thread local.
 *
 */
public final class ClientLocaleProvider implements IClientLocaleProvider {

	private static final ClientLocaleProvider instance = new ClientLocaleProvider();	
	
	private ThreadLocal<Locale> locale = new ThreadLocal<Locale>();

    private ClientLocaleProvider() {
    }

    public static IClientLocaleProvider getClientLocaleProvider() {
		return instance;
	}

	@Override
	public Locale getLocale() {
		// Null on a thread that has not called setLocale, or after removeLocale.
		return instance.locale.get();
	}

	public static void setLocale(Locale locale) {
		instance.locale.set(locale);
	}

    /**
     * Without this, a reused thread keeps its previous locale.
     */
    public static void removeLocale() {
        instance.locale.remove();
    }
}
