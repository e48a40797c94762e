package com.sysavio.neptune.i18n.service.bundle;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.LocaleUtils;
import org.apache.log4j.Logger;

/**
 * The file name helper to parse a file name to get base baseName of bundle and locale.
 */
public class ResourceBundleFileNameHelper {

    private static Logger logger = Logger.getLogger(ResourceBundleFileNameHelper.class);

    private static final Pattern LOCALE_PART = Pattern.compile("_(?=[a-z]{2,3}(_|$))");

    private String fileName;
    private String baseName;
    private Locale locale;
    private String suffix;

    private ResourceBundleFileNameHelper(String fileName, String baseName, Locale locale,
            String suffix) {
        super();
        this.fileName = fileName;
        this.baseName = baseName;
        this.locale = locale;
        this.suffix = suffix;
    }

    /**
     * This method is not only to parse a file name to get file base name and locale but also to
     * validate the format of file name. File name format: baseName_locale.extension. Here is an
     * example of formatted file names: 1)example.properties 2)Example_en.properties Here is an
     * example of unformatted file name: 1)example_.properties
     *
     * @param fullName bundle name
     * @return return fileNameHelper, or null if the name is invalid
     */
    public static ResourceBundleFileNameHelper parseFileName(String fullName) {
        if (Strings.isNullOrEmpty(fullName)) {
            logger.error("File's full name is invalid!");
            return null;
        }
        String bundleName = Files.getNameWithoutExtension(fullName);
        if (Strings.isNullOrEmpty(bundleName)) {
            logger.error("bundle name is invalid!");
            return null;
        }
        return createResourceBundleFileNameHelper(fullName, bundleName);
    }

    private static ResourceBundleFileNameHelper createResourceBundleFileNameHelper(String fullName,
            String bundleName) {
        ResourceBundleFileNameHelper resourceBundleFileNameHelper = null;

        String suffix = Files.getFileExtension(fullName);
        ArrayList<String> names = Lists.newArrayList(Splitter.on("_").limit(2).split(bundleName));
        // A base name may hold underscores itself: the locale starts at the first underscore that
        // is followed by a lower-case language code, and a name without one has the root locale.
        if (names.size() > 1 && !names.get(1).isEmpty()) {
            Matcher localePart = LOCALE_PART.matcher(bundleName);
            names = localePart.find() ? Lists.newArrayList(bundleName.substring(0, localePart.start()),
                    bundleName.substring(localePart.end())) : Lists.newArrayList(bundleName);
        }
        Locale locale = Locale.ROOT;
        try {
            if (names.size() == 1) {
                locale = Locale.ROOT;
            } else {
                locale = LocaleUtils.toLocale(names.get(1));
            }
            resourceBundleFileNameHelper = new ResourceBundleFileNameHelper(fullName, names.get(0),
                    locale, suffix);
        } catch (IllegalArgumentException e) {
            logger.error("parse file name " + fullName + " failed . return empty helper", e);
        }

        return resourceBundleFileNameHelper;
    }

    public static boolean validateFileName(String fileName) {
        if (null == parseFileName(fileName)) {
            return false;
        }

        return true;

    }

    public String getBaseName() {
        return baseName;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSuffix() {
        return suffix;
    }

}
