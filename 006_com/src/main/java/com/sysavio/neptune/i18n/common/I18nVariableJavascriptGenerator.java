/*
 * Produces JavaScript variable declarations whose values are JSON objects: bundle entries, the map
 * of available locales, and setting-mapping bundle names for the current thread's locale. Each
 * public method reads the thread locale from I18nLocaleUtil, gets data from the injected
 * I18nResourceService, turns it into a string map, and serialises that map with Jackson in
 * getJsonStringFromMap. When the thread locale equals RESERVED_LOCALE, the bundle and setting
 * methods return empty results. Exceptions raised inside their try blocks are logged and yield
 * partial or empty output instead of being rethrown.
 */
package com.sysavio.neptune.i18n.common;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.sysavio.neptune.i18n.service.I18nResourceService;
import com.sysavio.neptune.i18n.service.I18nResourceServiceFactory;
import com.sysavio.neptune.i18n.service.bundle.ResourceBundleFileNameHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;

public class I18nVariableJavascriptGenerator {
    private static final String SETTING_MAPPING_VAR_PREFIX = "var setting_mapping_dictionary = ";
    private static final String LOCALE_MAP_VAR_PREFIX = "var allLocaleMap = ";
    
    private I18nResourceService i18nResourceService;
    /**
     * Resolved once, when the class loads. getAvaiableLocaleJson ignores it, while the other three
     * public methods short-circuit on it.
     */
    private static final Locale RESERVED_LOCALE = I18nLocaleUtil.getDefaultLocale();
    
    private Logger logger = Logger.getLogger(I18nVariableJavascriptGenerator.class);
    
    public I18nVariableJavascriptGenerator(){
        i18nResourceService = I18nResourceServiceFactory.getI18nResourceService();
    }
    
    public I18nVariableJavascriptGenerator(I18nResourceService i18nResourceService){
        this.i18nResourceService = i18nResourceService;
    }
    
    /**
     * Builds one "var name_locale = {...}" string per available bundle; being a set, identical
     * strings collapse. If the service throws partway through, the bundles already converted are
     * still returned.
     */
    public Set<String> getResourceBundleJson() {
        Locale locale = I18nLocaleUtil.getThreadScopeLocale();
        if (RESERVED_LOCALE.equals(locale)) {
            return Collections.emptySet();
        }
        Set<String> resourceBundleJsonSet = Sets.newHashSet();
        try {
            for (ResourceBundle bundle : i18nResourceService.getAvilableBundles(locale)) {
                resourceBundleJsonSet.add(getResourceBundleJson(bundle, buildBundlesMap(bundle)));
            }
        } catch (Exception e) {
            logger.warn("Failed to get resource bundle jsons : " + e.getMessage());
            logger.debug(e);
        }
        return resourceBundleJsonSet;
    }
    
    public String getResourceBundleJsonByGroup (String groupName){
        Locale locale = I18nLocaleUtil.getThreadScopeLocale();
        if (RESERVED_LOCALE.equals(locale)) {
            return "";
        }
        ResourceBundle bundle = null;
        try {
            // Matches the base bundle name exactly. If several bundles match, findAny may return
            // any one of them.
            bundle = i18nResourceService.getAvilableBundles(locale).stream().filter(b -> b.getBaseBundleName().equals(groupName)).findAny().orElse(null);
        } catch (Exception e) {
            logger.debug("Failed to get resource bundle json by groupName # " + groupName);
            logger.debug(e);
        }
        // Reached both when no bundle matched and when the lookup above threw, because the catch
        // leaves bundle null.
        if(bundle == null){
            logger.debug("Cannot find resource bundle by groupName #" + groupName + " with locale " + locale);
            return "";
        }
        return getResourceBundleJson(bundle, buildBundlesMap(bundle));
    }
    
    public String getAvaiableLocaleJson () {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // The prefix is appended before the map is built, so if building or serialising the
            // map fails, the result is the bare prefix with no value.
            stringBuilder.append(LOCALE_MAP_VAR_PREFIX);
            stringBuilder.append(getJsonStringFromMap(buildAvailableLocaleMap()));
        } catch (Exception e) {
            logger.warn("Failed to genarate json for all locale : " + e.getMessage());
            logger.debug(e);
        }
        return stringBuilder.toString();
    }
    
    private Map<String, String> buildAvailableLocaleMap(){
        Set<Locale> availableLocales = i18nResourceService
                .getAvailableLocales();
        Map<String, String> localesMap = Maps.newHashMapWithExpectedSize(availableLocales.size());
        availableLocales.forEach( locale -> {
            // The key is Locale.toString and the value is the language named in its own language,
            // plus the country in English when there is one. For example, Locale.FRANCE gives
            // "fr_FR" → "français - France" and Locale.GERMAN gives "de" → "Deutsch".
            localesMap.put(locale.toString(), locale.getDisplayLanguage(locale) + (locale.getCountry().isEmpty()? "":" - "+locale.getDisplayCountry(Locale.ENGLISH)));
        });
        return localesMap;
    }
    
    private String getJsonStringFromMap(Map<String,String> map) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        String jsonString = objectMapper.writeValueAsString(map);
        // Guards against Jackson returning null or an empty string, so a JSON object literal is
        // always appended.
        return Strings.isNullOrEmpty(jsonString) ? "{}" : jsonString;
    }
    
    public String getNeptuneSettingBundleNamesJson () {
        Locale locale = I18nLocaleUtil.getThreadScopeLocale();
        if (RESERVED_LOCALE.equals(locale)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(SETTING_MAPPING_VAR_PREFIX);
        
        Map<String, String> neptuneBundleNameMaps = Maps.newHashMap();
        try{
            // Keeps only names whose parsed file name carries a locale equal to the thread locale;
            // names the helper cannot parse (null) are dropped. Values are empty strings, so the
            // JSON object acts as a set of names.
            i18nResourceService.getNeptuneSettingMappingBundleNames().stream().filter( bundleName -> {
                ResourceBundleFileNameHelper resourceBundleFileNameHelper = ResourceBundleFileNameHelper.parseFileName(bundleName);
                return resourceBundleFileNameHelper != null && locale.equals(resourceBundleFileNameHelper.getLocale());
            }).forEach( bundleName -> {
                neptuneBundleNameMaps.put(bundleName, "");
            });
            stringBuilder.append(getJsonStringFromMap(neptuneBundleNameMaps));
        } catch (Exception e){
            logger.warn("Failed to genarate json for neptune setting bundles : " + e.getMessage());
            logger.debug(e);
        }
        return stringBuilder.toString();
    }
    
    /**
     * ResourceBundle.getKeys also enumerates keys from parent bundles, so inherited entries are
     * flattened into the map too. getString throws ClassCastException for a non-String value.
     */
    private Map<String, String> buildBundlesMap(ResourceBundle bundle) {
        Map<String, String> bundlesMap = Maps.newHashMap();
        Enumeration<String> keys = bundle.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            bundlesMap.put(key, bundle.getString(key));
        }
        return bundlesMap;
    }
    
    private String getResourceBundleJson(ResourceBundle bundle, Map<String, String> bundlesMap) {
        StringBuilder stringBuilder = new StringBuilder();
        String varName = "";
        try {
            varName = normalizeJavascriptVariableName(bundle.getBaseBundleName());
            // For example, base name "app-messages" with Locale.FRANCE gives "var
            // app___messages_fr_FR = ". A root-locale bundle leaves a trailing underscore.
            stringBuilder.append("var " + varName + "_" + bundle.getLocale().toString() + " = ");
            stringBuilder.append(getJsonStringFromMap(bundlesMap));
        } catch (Exception e) {
            logger.warn("Failed to genarate json for resource bundle : " + varName + "_" + bundle.getLocale().toString() + ", " + e.getMessage());
            logger.debug(e);
        }
        
        return stringBuilder.toString();
    }
    
    /**
     * Hyphens are not allowed in JavaScript identifiers, so each one becomes three underscores,
     * e.g. "a-b" becomes "a___b". Other characters pass through unchanged.
     */
    String normalizeJavascriptVariableName(String variableName) {
        return variableName.replace("-", "___");
    }
}
