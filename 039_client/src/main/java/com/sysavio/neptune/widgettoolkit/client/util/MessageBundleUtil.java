package com.sysavio.neptune.widgettoolkit.client.util;

import com.sysavio.neptune.widgettoolkit.client.i18n.bundle.MessageBundleFactory;
import com.sysavio.neptune.widgettoolkit.client.i18n.common.MessageBundle;

/**
 * This is a utility class that uses the
 * {@code MessageBundleFactory.getMessageBundle()} method to provide the client
 * developer with the relevant labels depending on the locale being used.
 * <p>
 * An example of a key format:
 * <ul>
 * <li>1PAR_Planner.Planner</li>
 * <li>REP_Reports</li>
 * </ul>
 */
public class MessageBundleUtil {
	/**
	 * Joins module and permission names into a key, e.g. "REP" and "view" give
	 * "REP.Permissions.view".
	 */
	private static final String PERMISSIONS_STUFFING = ".Permissions.";
	/**
	 * Looked up once when the class loads and shared by every call.
	 */
	private static MessageBundle messageBundle = MessageBundleFactory.getMessageBundle();

	/**
	 * Menu item labels come from the "admin" bundle, the same one used for modules.
	 */
	public static String getMenuItemLabel(String menuItemKey, String defaultValue) {
		return getAdminLocaleLabel(menuItemKey, defaultValue);
	}

	public static String getModuleLocaleLabel(String moduleName, String defaultValue) {
		return getAdminLocaleLabel(moduleName, defaultValue);
	}

	public static String getNeptuneLocaleLabel(String localeKey, String defaultValue) {
		return messageBundle.getMessageValue(localeKey, "neptune", defaultValue);
	}

	public static String getNeptuneLocaleLabel(String localeKey, String defaultValue, Object... arguments) {
		return messageBundle.getMessageValue(localeKey, "neptune", defaultValue, "", arguments);
	}

	public static String getAdminLocaleLabel(String localeKey, String defaultValue) {
		return messageBundle.getMessageValue(localeKey, "admin", defaultValue);
	}

	public static String getAdminLocaleLabel(String localeKey, String defaultValue, Object... arguments) {
		return messageBundle.getMessageValue(localeKey, "admin", defaultValue, "", arguments);
	}

	/**
	 * Get the i18n label/description from the permission
	 * 
	 * @param moduleName
	 *            the module name
	 * @param permissionName
	 *            the permission name
	 * @param defaultValue
	 *            the permission name to be used in case the i18n string was not found
	 * @return the i18n lable/description from the permission
	 */
	public static String getPermissionLocaleLabel(String moduleName, String permissionName, String defaultValue) {
		// The key is looked up in the "admin" bundle; defaultValue is returned when the bundle has
		// no entry.
		String permissionKey = moduleName + PERMISSIONS_STUFFING + permissionName;
		return messageBundle.getMessageValue(permissionKey, "admin", defaultValue);
	}
}
