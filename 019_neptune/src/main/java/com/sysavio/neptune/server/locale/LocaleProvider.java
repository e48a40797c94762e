package com.sysavio.neptune.server.locale;

import java.util.Locale;

/**
 * Interface that defines the contract for finding out what
 * the user desires as their Locale. The default implementation will just return
 * the default locale as defined by Java VM.
 * 
 */
public interface LocaleProvider {
	Locale getLocale();
}
