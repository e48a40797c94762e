/*
 * Loads the properties files found in a base i18n folder and its settings subfolder into resource
 * bundles, and keeps both folders watched while started. The watcher lists the file paths. They
 * can be filtered by the locale parsed from each file name. They are then turned into bundles
 * through the shared file bundle control. That control's caches feed the language map, the locale
 * set and the settings bundle names. start and stop are synchronized and guarded by the started
 * flag, so a repeated start or stop does nothing.
 */
package com.sysavio.neptune.i18n.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.sysavio.neptune.i18n.common.MessageBundle;
import com.sysavio.neptune.i18n.service.bundle.DynamicMessageBundleImpl;
import com.sysavio.neptune.i18n.service.bundle.FileResourceBundle;
import com.sysavio.neptune.i18n.service.bundle.FileResourceBundleControl;
import com.sysavio.neptune.i18n.service.bundle.ResourceBundleFileNameHelper;
import com.sysavio.neptune.i18n.service.io.FileResourceWatcher;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Simple implementation of {@link I18nResourceService} interface.
 */
public class I18nResourceServiceDelegate implements I18nResourceService {

    private String resoruceFolder = "";
    private String neptuneResourceFolder = "";
    private Logger logger = Logger.getLogger(I18nResourceServiceDelegate.class);
    private FileResourceWatcher folderWatcher;

    /**
     * Volatile so that isStarted, which takes no lock, sees the value last written by the
     * synchronized start and stop.
     */
    private volatile boolean started;

    public I18nResourceServiceDelegate(String confFolder, FileResourceWatcher folderWatcher) {
        this.resoruceFolder = confFolder;
        // The settings folder sits under the base folder; both are listed again on every bundle
        // load.
        this.neptuneResourceFolder = this.resoruceFolder + File.separator + "neptunesettings";

        this.folderWatcher = folderWatcher;

    }

    public I18nResourceServiceDelegate() {

        this.resoruceFolder = "/opt/sysavio/cms/conf/i18n";
        this.neptuneResourceFolder = "/opt/sysavio/cms/conf/i18n/neptunesettings";
        this.folderWatcher = new FileResourceWatcher(Lists.newArrayList(resoruceFolder,
                neptuneResourceFolder));
    }

    @Override
    public synchronized void start() {
        if (started) {
            return;
        }
        // Loading all bundles once fills the shared control's locale cache and settings bundle
        // names before watching begins; the returned list is discarded.
        loadBundlesByLocale(null);
        folderWatcher.start();
        // Set only after the watcher starts; if anything above throws, started stays false and a
        // later start tries again.
        started = true;
    }

    /**
     * A null locale means no filtering, so files from both folders are loaded.
     */
    private List<ResourceBundle> loadBundlesByLocale(Locale locale) {
        if (locale == null) {
            return loadBundlesFromPaths(getAllBundlePaths());
        } else {
            return loadBundlesFromPaths(filterPathsByLocaleInFileName(locale));
        }
    }

    private List<Path> filterPathsByLocaleInFileName(Locale locale) {
        List<Path> pathOfLocale = Lists.newArrayList();
        getAllBundlePaths().stream().filter(path -> {
            ResourceBundleFileNameHelper fileNameHelper = ResourceBundleFileNameHelper.parseFileName(
                    path.getFileName().toString());
            // An unparsable name gives a null helper and is dropped; a name with no locale suffix
            // parses to the root locale, so it matches only when Locale.ROOT is requested.
            if (fileNameHelper != null && fileNameHelper.getLocale().equals(locale)) {
                return true;
            } else {
                return false;
            }

        }).forEach(pathOfLocale::add);
        return pathOfLocale;
    }

    private ArrayList<Path> getAllBundlePaths() {
        ArrayList<Path> filePaths = Lists.newArrayList();
        filePaths.addAll(getI18nResourcePaths());
        filePaths.addAll(getNeptuneSettingResourcePaths());
        return filePaths;
    }

    private List<Path> getI18nResourcePaths() {
        return folderWatcher.listFiles(Paths.get(resoruceFolder));
    }

    private List<Path> getNeptuneSettingResourcePaths() {
        return folderWatcher.listFiles(Paths.get(neptuneResourceFolder));
    }

    private List<ResourceBundle> loadBundlesFromPaths(List<Path> filePaths) {
        List<ResourceBundle> bundles = Lists.newArrayList();
        for (Path path : filePaths) {
            ResourceBundle resourceBundle = FileResourceBundle.getBundleFromPath(path);
            // Null means the file name could not be parsed; the file is logged and skipped so the
            // remaining files still load.
            if (resourceBundle == null) {
                logger.warn("Bundle file " + path.getFileName().toString() + " can't be loaded.");
                continue;
            }
            bundles.add(resourceBundle);
        }
        return bundles;
    }

    @Override
    public synchronized void stop() {
        if (started) {
            folderWatcher.stop();
            started = false;
        }
    }

    @Override
    public Map<String, String> getAvailableLanguageMap() {
        Map<String, String> localeLanguageMap = Maps.newHashMap();

        FileResourceBundleControl.getInstance().getResourceBundleLocaleCache()
                .values()
                .forEach(
                        locale -> {
                            // Root-locale entries come from bundles without a locale suffix and
                            // have no display language, so they are left out.
                            if (locale == Locale.ROOT) {
                                return;
                            }
                            StringBuilder localeLanguageValueString = new StringBuilder();
                            // Language is shown in its own language and the country in English,
                            // e.g. de_CH becomes key de_CH with value Deutsch - Switzerland.
                            localeLanguageValueString.append(locale.getDisplayLanguage(locale));
                            if (!locale.getCountry().isEmpty()) {
                                localeLanguageValueString.append(" - "
                                        + locale.getDisplayCountry(Locale.ENGLISH));
                            }
                            // Several bundles share a locale; the first entry is kept and later
                            // ones produce the same text anyway.
                            localeLanguageMap.putIfAbsent(locale.toString(),
                                    localeLanguageValueString.toString());
                        });

        return localeLanguageMap;
    }

    @Override
    public List<ResourceBundle> getAvilableBundles() {
        return loadBundlesByLocale(null);
    }

    @Override
    public List<ResourceBundle> getAvilableBundles(Locale locale) {
        return loadBundlesByLocale(locale);
    }

    @Override
    public MessageBundle getMessageBundleInstance() {
        // A new instance on each call, holding only a reference back to this service.
        return new DynamicMessageBundleImpl(this);
    }

    @Override
    public Set<String> getNeptuneSettingMappingBundleNames() {
        return FileResourceBundleControl.getInstance().getBundleNamesForNeptuneSettings();

    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public Set<Locale> getAvailableLocales() {
        // Distinct locales of all bundles loaded so far, which can include the root locale.
        return Sets.newHashSet(FileResourceBundleControl.getInstance()
                .getResourceBundleLocaleCache().values());
    }

}
