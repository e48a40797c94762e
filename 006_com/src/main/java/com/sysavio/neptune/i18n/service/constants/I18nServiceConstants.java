/*
 * Fixed values for the i18n resource service: the bundle file suffix, the default cache lifetime,
 * the default resource folders, the settings subfolder name and the JNDI service name.
 */
package com.sysavio.neptune.i18n.service.constants;

public final class I18nServiceConstants {
	private I18nServiceConstants() {
	}
	public final static String RESOURCE_FILE_SUFFIX = ".properties";
	/**
	 * 30000 milliseconds, which is 30 seconds.
	 */
	public final static long DEFAULT_CACHE_TTL_MILLISECONDS = 30000;
	public final static String DEFAULT_RESOURCE_PATH = "/opt/sysavio/cms/conf/i18n";
	public final static String DEFAULT_NEPTUNE_SETTINGS_RESOURCE_PATH = "/opt/sysavio/cms/conf/i18n/neptunesettings";
	public final static String NEPTUNE_SETTING_FOLDER = "neptunesettings";
	public final static String SERVICE_JNDI_NAME = "Neptune:service=com.sysavio.neptune.i18n.service.I18nResourceService";
}
