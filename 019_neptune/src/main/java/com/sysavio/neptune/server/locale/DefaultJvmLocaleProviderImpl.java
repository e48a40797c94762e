package com.sysavio.neptune.server.locale;

import java.util.Locale;

/**
 *        Default locale provider that returns the default locale from the
 *        running JVM.
 */
public class DefaultJvmLocaleProviderImpl implements LocaleProvider {
	@Override
	public Locale getLocale() {
		return Locale.getDefault();
	}
}
