package com.sysavio.neptune.sso.client;

import java.util.Locale;

/**
 *This Utility class is to encapsulate the logic to decide the appropriate  comma string based on the locale 
 *input
 *
 */
public class LocaleSpecificComma {
	//This private constructor is just to mark the static methods of class as utility
	private LocaleSpecificComma(){
	}
	
	public static String getCommaString(final  Locale locale) {
		String comma = ", ";
		if ((locale.getLanguage() == Locale.JAPANESE.getLanguage())
				|| (locale.getLanguage() == Locale.CHINESE.getLanguage())) {
			char[] tempChar = new char[1];
			tempChar[0] = (char) 65292;
			comma = new String(tempChar);
		}
		
		return comma;
	}
}
