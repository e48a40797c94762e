/*
 * Feeds the ResourceBundle.getBundle machinery with bundles read from properties files on disk.
 * newBundle looks for name.properties in the resource folder and then in its settings subfolder.
 * Along the way it records which bundle names came from the settings subfolder and which locale
 * each loaded name has. Cached bundles are checked for reload once their time to live expires. A
 * bundle marked through reloadBundleAtNextVisit is reloaded at that check. Only the requested
 * locale is ever a candidate. getInstance returns one shared instance, which the static helpers
 * use.
 */
package com.sysavio.neptune.i18n.service.bundle;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A Control of file based resource bundle.
 */
public class FileResourceBundleControl extends ResourceBundle.Control {

    private final String resourcePath;
    /**
     * Bundle names marked for reload; a concurrent set so marking, checking and clearing need no
     * lock.
     */
    private Set<String> reloadBundleSet = Sets.newConcurrentHashSet();
    /**
     * Created eagerly with the default folder and a 30 second time to live.
     */
    private static FileResourceBundleControl fileResourceBundleControl = new FileResourceBundleControl();
    private static Logger logger = Logger.getLogger(FileResourceBundleControl.class);
    /**
     * Milliseconds, as getTimeToLive expects: 30 * 1000 is 30 seconds.
     */
    private long bundleCacheTTL;
    /**
     * Keyed by bundle name such as app_fr with its locale; root-locale bundles are stored here
     * too.
     */
    private Map<String, Locale> resourceBundleLocaleCache = Maps.newConcurrentMap();
    private Set<String> bundleNamesForNeptuneSettings = Sets.newConcurrentHashSet();

    private FileResourceBundleControl() {
        this.resourcePath = "/opt/sysavio/cms/conf/i18n";
        this.bundleCacheTTL = 30 * 1000;
    }

    public FileResourceBundleControl(String resourcePath, long bundleCacheTTL) {
        this.resourcePath = resourcePath;
        this.bundleCacheTTL = bundleCacheTTL;
    }

    public static FileResourceBundleControl getInstance() {
        return fileResourceBundleControl;
    }

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format,
            ClassLoader loader, boolean reload) throws IllegalAccessException,
            InstantiationException, IOException {

        String bundleName = toBundleName(baseName, locale);
        logger.debug("bundle name:" + bundleName + ".properties");

        FileResourceBundle fileResourceBundle = null;
        // A name known to live in the settings subfolder skips the base folder read; otherwise a
        // base folder file wins over a settings file of the same name.
        if (!bundleNamesForNeptuneSettings.contains(bundleName)) {
            fileResourceBundle = loadBundleFromConfFolder(bundleName);
        }

        if (fileResourceBundle == null) {
            // The settings set follows what this read finds: the name is added if the file exists
            // and removed if not, so a deleted settings file drops out on its next load.
            fileResourceBundle = loadBundleFromNeptuneSettingFolder(bundleName);
            updateNeptuneSettingBundleNames(fileResourceBundle, bundleName);
        }

        // The mark is cleared whether or not a file was found, so needsReload stops forcing
        // reloads until the bundle is marked again.
        if (reloadBundleSet.contains(bundleName)) {
            logger.debug("bundle name:" + bundleName + " removed from reload list");
            reloadBundleSet.remove(bundleName);
        }

        // Null tells getBundle that no bundle exists here; dropping the cache entry stops a
        // removed file's locale from being listed.
        if (fileResourceBundle == null) {
            // remove from locale cache once bundle not loaded.
            removeFromLocaleCache(bundleName);
            logger.debug("resource bundle " + bundleName
                    + " couldn't be found under i18n and its children folder.");
            return null;
        }

        // maintain a maping of localeLabel-locale in order to improve the performance of locale list
        // generation
        // for displaying.
        addToLocaleCache(bundleName, locale);
        logger.info("Loaded bundle :" + bundleName);
        return fileResourceBundle;
    }

    private void updateNeptuneSettingBundleNames(FileResourceBundle fileResourceBundle,
            String bundleName) {
        if (fileResourceBundle == null) {
            logger.debug("Removing bundle name for neptunesettings:" + bundleName);
            bundleNamesForNeptuneSettings.remove(bundleName);
        } else {
            logger.debug("Adding bundle name for neptunesettings:" + bundleName);
            bundleNamesForNeptuneSettings.add(bundleName);
        }
    }

    private FileResourceBundle loadBundleFromNeptuneSettingFolder(String bundleName)
            throws IOException {
        // For bundle name app_fr this reads app_fr.properties inside the settings subfolder.
        String neptuneSettingFileURI = resourcePath + File.separator + "neptunesettings"
                + File.separator + bundleName + ".properties";
        logger.debug("Loading bundle from path:" + neptuneSettingFileURI);
        FileResourceBundle fileResourceBundle = newBundleFromPath(neptuneSettingFileURI);
        return fileResourceBundle;
    }

    private FileResourceBundle loadBundleFromConfFolder(String bundleName) throws IOException {
        String regularFileURI = resourcePath + File.separator + bundleName + ".properties";
        logger.debug("Loading bundle from path:" + regularFileURI);
        FileResourceBundle fileResourceBundle = newBundleFromPath(regularFileURI);
        return fileResourceBundle;
    }

    private void addToLocaleCache(String bundleName, Locale locale) {
        if (locale != null) {
            // The bundle name already encodes the locale, so a second put for the same name would
            // carry the same value.
            resourceBundleLocaleCache.putIfAbsent(bundleName, locale);
        }
    }

    private void removeFromLocaleCache(String bundleName) {
        if (resourceBundleLocaleCache.containsKey(bundleName)) {
            resourceBundleLocaleCache.remove(bundleName);
            logger.debug("removed locale in cache for bundle " + bundleName);
        }
    }

    private FileResourceBundle newBundleFromPath(String fileURI) throws IOException {

        FileResourceBundle fileResourceMessageBundle = null;
        // FileReader decodes the file with the platform default charset.
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(fileURI)))) {
            logger.debug("find file from path:" + fileURI);
            fileResourceMessageBundle = new FileResourceBundle(reader);
        } catch (FileNotFoundException e) {
            logger.debug(e);
        }
        return fileResourceMessageBundle;
    }

    /**
     * Mark a bundle to be reloaded at next bundle's visit. Based on this mechanism, reload
     * operation will be performed at this bundle's next visit with getBundle method call inner
     * newBudle.
     * 
     * @param baseName base name of the bundle
     * @param locale locale of the bundle
     */
    public void reloadBundleAtNextVisit(String baseName, Locale locale) {
        // Only the name is stored; the cached bundle stays in use until getBundle consults
        // needsReload for it.
        reloadBundleSet.add(toBundleName(baseName, locale));
        logger.debug("Added  bundle " + baseName + "_" + locale.toString() + " for reload");
    }

    @Override
    /**
     * if value has changed, it need to be reloaded.
     * when each getBundle call, this method need to be called.
     */
    public boolean needsReload(String baseName, Locale locale, String format, ClassLoader loader,
            ResourceBundle bundle, long loadTime) {

        // getBundle consults this only after a cached bundle's time to live has expired, so a
        // marked bundle reloads on the first visit after that; unmarked bundles are kept and their
        // timer restarts.
        if (reloadBundleSet.contains(toBundleName(baseName, locale))) {
            logger.debug("bundle " + baseName + "_" + locale.toString() + " needs to reload");
            return true;
        }

        return false;
    }

    @Override
    /**
     * set a time to live
     */
    public long getTimeToLive(String baseName, Locale locale) {
        return bundleCacheTTL;
    }

    @Override
    public List<Locale> getCandidateLocales(String baseName, Locale locale) {
        // A fr_CA request never falls back to fr or the base file; each request looks at files of
        // one name only.
        return Lists.newArrayList(locale);
    }

    /**
     * Get the reosurce bundle locale cache.
     *
     * @return return map
     */
    public Map<String, Locale> getResourceBundleLocaleCache() {
        // Read-only view, so callers see later additions and removals but cannot change the cache.
        return Collections.unmodifiableMap(resourceBundleLocaleCache);
    }

    /**
     * This is a set of bundle names which is indicate which bundles are from NetpuneSetting
     * folder..
     *
     * @return Set of bundle names for NetpuneSetting
     */
    public Set<String> getBundleNamesForNeptuneSettings() {
        return Collections.unmodifiableSet(bundleNamesForNeptuneSettings);
    }
    
    @Override
    public  String toBundleName(String baseName, Locale locale) {
        // Base app with fr_CA gives app_fr_CA; a null or root locale gives just app, which is what
        // root-locale entries are cached under.
        return baseName + ((locale == null || locale == Locale.ROOT) ? "" : "_" + locale.toString());
    }
}
