package com.sysavio.neptune.i18n.service.bundle;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class FileResourceBundle extends PropertyResourceBundle {
    private static final String PACKAGE_SPERARATOR = ".";

    private static Logger logger = Logger.getLogger(FileResourceBundle.class);

    public FileResourceBundle(Reader reader) throws IOException {
        super(reader);

    }

    /**
     * The method which loads bundle file with the file path and the instance of FileResourceControl.
     *
     * @param filePath file path
     * @return return resource bundle, or null if the file name can't be parsed
     */
    public static ResourceBundle getBundleFromPath(Path filePath) {
        return getBundleFromPath(filePath, FileResourceBundleControl.getInstance());
    }

    /**
     * The method which loads bundle file with the file path and the instance of FileResourceControl
     * object passed with method parameters.
     *
     * @param filePath file path
     * @param control file control
     * @return return resource bundle, or null if the file name can't be parsed
     */
    public static ResourceBundle getBundleFromPath(Path filePath,
            FileResourceBundleControl control) {

        logger.debug("file name before remove extension" + filePath.getFileName().toString());
        ResourceBundleFileNameHelper fileNameHelper = ResourceBundleFileNameHelper
                .parseFileName(filePath.getFileName().toString());

        if (fileNameHelper == null) {
            return null;
        }

        logger.debug("base name:" + fileNameHelper.getBaseName() + ", locale:"
                + fileNameHelper.getLocale());
        return ResourceBundle.getBundle(fileNameHelper.getBaseName(), fileNameHelper.getLocale(), control);

    }

    /**
     * The wrapper method for {@link ResourceBundle#getBundle} method, make the parameter is more
     * easy to feed in {@link com.sysavio.neptune.i18n.common.MessageBundle}.
     *
     * @param baseName base name
     * @param locale locale
     * @param resourceBundleControl file resource bundle control
     * @return return bundle
     */
    public static ResourceBundle getBundleByParameter(String baseName, Locale locale,
            ResourceBundle.Control resourceBundleControl) {

        if (Strings.isNullOrEmpty(baseName)) {
            throw new IllegalArgumentException("Bundle's base name shouldn't be null");
        }

        Locale tempLocale = Locale.ROOT;
        if (locale != null) {
            tempLocale = locale;
        }
        ResourceBundle resourceBundle;
        // treat base name in a form of path
        if (baseName.indexOf(PACKAGE_SPERARATOR) > -1) {
            String fileName = baseName;
            resourceBundle = getBundleFromPath(Paths.get(fileName));
            if (resourceBundle == null) {
                resourceBundle = ResourceBundle.getBundle(baseName, tempLocale);
            }
        } else {
            resourceBundle = ResourceBundle.getBundle(baseName, tempLocale, resourceBundleControl);
        }
        return resourceBundle;
    }

    /**
     *
     * The wrapper method use default {@link FileResourceBundleControl} instance to call
     * {@link ResourceBundle#getBundle} method.
     *
     * @param baseName base name
     * @param locale locale
     * @return resource bundle
     */
    public static ResourceBundle getBundleByParameter(String baseName, Locale locale) {
        return getBundleByParameter(baseName, locale, FileResourceBundleControl.getInstance());
    }

    /**
     * Method to get bundle by bundle name.
     *
     * @param bundleName bundle name
     * @return return bundle
     */
    public static ResourceBundle getBundleByBundleName(String bundleName) {
        ResourceBundleFileNameHelper helper = ResourceBundleFileNameHelper
                .parseFileName(bundleName);
        return getBundleByParameter(helper.getBaseName(), helper.getLocale(),
                FileResourceBundleControl.getInstance());
    }

}
