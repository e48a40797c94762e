/*
 * Names of properties groups for message lookups; SETTINGS equals the group
 * GwtDynamicMessageBundleImpl searches through its settings bundles.
 */
package com.sysavio.neptune.widgettoolkit.client.i18n.bundle;

/**
 * Internationalization properties group name
 */
public  class I18nPropertiesGroup {
    public static final String NEPTUNE = "neptune";
    public static final String ADMIN = "admin";
    public static final String SETTINGS = "settings";
}
