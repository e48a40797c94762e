/*
 * Turns the supported-browser list, kept as a JSON array under the supported_browsers key of the
 * neptuneConfigure resource bundle, into two display strings. loadSupportVersionData reads the key
 * through getString and parses it with Jackson into BrowserVersionInfo objects. It then passes the
 * list to getBrowserVersionInfo, which fills a fresh VersionData. The bundle is loaded once, when
 * the class initializes, and is shared by every instance.
 */
package com.sysavio.neptune.sso.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class BrowserSupportVersion {
	private static final Logger logger = Logger.getLogger(BrowserSupportVersion.class);
	private static final String BUNDLE_NAME = "neptuneConfigure";
	
	public static final String BROWSERS_MESSAGE = "unsupported_browser_message";
	
	public static final String BROWSERS_SUPPORTED = "supported_browsers";
	
	public static final String BROWSERS_SUPPORTED_VERSION_FIELD = "supported_browsers_version";
	
	/**
	 * getBundle throws MissingResourceException when the bundle cannot be found, which makes class
	 * initialization fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE =ResourceBundle.getBundle(BUNDLE_NAME);

	public VersionData loadSupportVersionData(Locale locale) {
		VersionData versionData = new VersionData();
		getBrowserVersionInfo(
				getBrowsersFromJsonString(getString(BROWSERS_SUPPORTED)),
				versionData, locale);
		return versionData;
	}

	/**
	 * Display names are joined with the locale's separator, and agent:version pairs with commas
	 * inside braces. For entries (A, a, 1) and (B, b, 2) under an English locale this gives "A, B"
	 * and "{a:1,b:2}". A null list yields two empty strings; an empty list yields "" and "{}".
	 */
	public void getBrowserVersionInfo(List<BrowserVersionInfo> listInfo,
			VersionData versionData, Locale locale) {
		StringBuilder builderInfo = new StringBuilder();
		StringBuilder builderField = new StringBuilder();
		boolean isAppendSeparator = false;
		String comma = LocaleSpecificComma.getCommaString(locale);

		if (listInfo == null) {
			versionData.setVersionInfoText("");
			versionData.setVersionFieldText("");
			return;
		}
		builderField.append("{");
		for (BrowserVersionInfo info : listInfo) {
			if (isAppendSeparator) {
				builderInfo.append(comma);
				builderField.append(",");
			}
			builderInfo.append(info.getDisplayName());
			builderField.append(info.getAgent());
			builderField.append(":");
			builderField.append(info.getVersion());
			isAppendSeparator = true;
		}
		builderField.append("}");
		versionData.setVersionInfoText(builderInfo.toString());
		versionData.setVersionFieldText(builderField.toString());
	}

	public List<BrowserVersionInfo> getBrowsersFromJsonString(String jsonString) {
		try {
			if (jsonString.length() > 0) {
				ObjectMapper objectMapper = new ObjectMapper();
				return objectMapper.readValue(jsonString,
						new TypeReference<List<BrowserVersionInfo>>() {
						});

			} else {
				logger.info("BrowserVersionInfo jsonString is empty or null");
			}
		} catch (IOException e) {
			logger.info("BrowserVersionInfo IOException:" + jsonString);
			logger.error(e);
		}

		// Null means empty input or unparsable JSON, and getBrowserVersionInfo treats it as no
		// browsers.
		return null;
	}

	public String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			logger.info("getString fail:"+key);
			logger.error(e);
			// A missing key yields text such as "!supported_browsers!". That text fails JSON
			// parsing, so loadSupportVersionData ends with empty texts.
			return '!' + key + '!';
		}
	}
}
