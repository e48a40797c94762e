/*
 * Looks up localized messages at run time from JavaScript objects on the host page, read through
 * GWT's Dictionary. A lookup reads a dictionary named after the properties group and a locale. The
 * locale comes from the argument, else the "locale" cookie, else the current GWT locale. The
 * settings group is instead searched across bundle names listed in a mapping dictionary. Public
 * lookups fall back to the caller's default when nothing is found or the lookup throws. The
 * formatting, array and map variants all go through the four-argument getMessageValue.
 */
package com.sysavio.neptune.widgettoolkit.client.i18n.bundle.dynamic;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gwt.i18n.client.Dictionary;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.user.client.Cookies;
import com.sysavio.neptune.widgettoolkit.client.i18n.common.GWTMessageBundle;

import java.util.ArrayList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GwtDynamicMessageBundleImpl  implements GWTMessageBundle {

    private static final String LOCALE_MAP_NAME = "allLocaleMap";
    private static final String DEFAULT_LOCALE_NAME = "en_US";
    private static final String LOCAL_KEY = "locale";

    private static final String SETTING_MAPPING_DICTIONARY = "setting_mapping_dictionary";
	private static final String SETTINGS_GROUP_NAME = "settings";
    private static final String COMMA_SEPARATOR = ",";
    /**
     * The global flag makes replace change every hyphen, not only the first.
     */
    private RegExp regExp = RegExp.compile("-", "g");

    Logger logger = Logger.getLogger("GwtDynamicMessageBundleImpl.class");


    @Override
    public String getMessageValue(String key, String propertiesGroup, String defaultValue) {

        // An empty locale never matches en_US, so this never takes the early return. The locale is
        // resolved later from the cookie or the GWT locale.
        return getMessageValue(key, propertiesGroup, defaultValue,  "");
    }

    private String getLocaleString(String defaultString){

        // A non-empty argument wins, then a non-empty cookie, then the GWT locale. For example, ""
        // with cookie "fr_FR" gives "fr_FR", and "" with no cookie under GWT locale "default"
        // gives "en_US".
        return  Strings.isNullOrEmpty(defaultString) ? Strings.isNullOrEmpty(getLocaleStringFromCookie()) ?  getDefaultLocaleString() : getLocaleStringFromCookie() : defaultString ;
    }

    private String getDefaultLocaleString(){
        String localeName  = LocaleInfo.getCurrentLocale().getLocaleName();

        // GWT reports "default" when no locale was selected. That is mapped to en_US so the
        // dictionary name gets a real locale suffix.
        if ("default".equals(localeName)){
            return DEFAULT_LOCALE_NAME;

        }else {
            return localeName;
        }
    }


    private void validateParameter(String key, String propertiesGroup) {

        // The exception thrown here is caught in getMessageValue, which then returns the default
        // value.
        if (Strings.isNullOrEmpty(key) || Strings.isNullOrEmpty(propertiesGroup)) {

            throw new IllegalArgumentException("paramater key/properties group is empty");
        }
    }


    @Override
    public String getMessageValue(String key, String propertiesGroup, String defaultValue, String locale) {

        String retval = defaultValue;

        // Only an explicitly passed en_US skips every dictionary read and returns defaultValue
        // unchanged. An en_US that comes from the cookie or the GWT locale still reads a
        // dictionary.
        if(DEFAULT_LOCALE_NAME.equals(locale)){

            return retval;
        }

        try {

            String valueString ;
            // A null propertiesGroup throws here; the exception is caught below and the default is
            // kept.
            if (propertiesGroup.equals(SETTINGS_GROUP_NAME)){

              valueString =  getMessageValueFromNeptuneSettingBundles(key, locale);

            }else{

                valueString = getValueFromGroup(key, propertiesGroup, locale);
            }

            // A null from either path means not found, so the default stays.
            retval = (valueString == null) ?  defaultValue : valueString;

        } catch (MissingResourceException e) {

            logger.log(Level.WARNING, "couldn't find resource " + key + ", using default value. error message:", e);

        }catch (Exception ex){

            logger.log(Level.SEVERE, "get message value failed, error message:", ex);
        }

        return retval;
    }


    private String getValueFromGroup( String key, String propertiesGroup, String localeString){
        validateParameter(key, propertiesGroup);
        // The name is built as the group with hyphens turned into triple underscores, then "_",
        // then the locale. For example, group "my-app" with locale "fr_FR" gives "my___app_fr_FR".
        // GWT's getDictionary throws MissingResourceException when the page has no such object,
        // and get does the same for a missing key.
        Dictionary bundle = Dictionary.getDictionary(normalizeJavascriptVariableName(propertiesGroup) +  "_" + getLocaleString(localeString));

        return bundle == null ? null : bundle.get(key);
    }

    @Override
    public String getMessageValue(String key, String propertiesGroup, String defaultValue, String locale, Object... arguments) {

        String messageString = getMessageValue(key, propertiesGroup, defaultValue, locale  );

        // Placeholders are filled in whichever text came back, whether the stored value or the
        // default.
        messageString = formatMessage(messageString,  arguments);

        return messageString;
    }

    private String formatMessage(String messageString, Object... arguments){
        String formatedMsg = messageString;
        if (messageString != null){
            int i = 0;
            for (Object object : arguments) {

                // Every literal {i} is replaced by the i-th argument, trimmed, with null becoming
                // empty. For example, "Hi {0}, {1} left" with ("x ", 3) gives "Hi x, 3 left". A
                // placeholder without a matching argument stays as is.
                formatedMsg = formatedMsg.replace("{"+i+"}", object == null ? "" : object.toString().trim());
                i++;
            }
        }

        return formatedMsg;
    }

    @Override
    public Dictionary getAllLocaleMap() {
        // This call is not wrapped, so a page without allLocaleMap makes it throw
        // MissingResourceException.
        return Dictionary.getDictionary(LOCALE_MAP_NAME);
    }


    private String getMessageValueFromNeptuneSettingBundles(String key, String localeString){
        Set<String> settingsBundlenames = getNeptuneSettingMappingBundleNames();

        for(String bundleName : settingsBundlenames){
            // The base name is the text before the first underscore, and getValueFromGroup appends
            // the locale again. For example, "common_fr_FR" with locale "fr_FR" reads dictionary
            // "common_fr_FR".
            String baseName = bundleName.split("_")[0];

            try {
               // Only names that contain the locale string are tried;
               // an empty locale matches every name.
               if( ! bundleName.contains(localeString)){
                   continue;
               }
                 // A missing dictionary or key throws and is caught below, so the next name is
                 // tried. The first value found wins, so the order of the name set decides between
                 // bundles that share a key.
                 String valueString = getValueFromGroup(key, baseName, localeString);
                 if(valueString == null){

                     continue;
                 }else{

                     return valueString;// break when the value found
                 }

            } catch (MissingResourceException e) {

                // log and keep looping until the value is found in a group
                logger.log(Level.WARNING, "setting bundle mappings couldn't be found : ",e);
            }

        }


        // Null tells the caller to use its default.
        return null;
    }

    private String getLocaleStringFromCookie(){

        return Cookies.getCookie(LOCAL_KEY);
    }

    private Set<String> getNeptuneSettingMappingBundleNames(){
        try{
            // Only the keys of the mapping dictionary are used, as bundle names; its values are
            // not read.
            Dictionary settingBundlesNames = Dictionary.getDictionary(SETTING_MAPPING_DICTIONARY);
            return  settingBundlesNames.keySet();

        }catch (MissingResourceException e){
             logger.log(Level.WARNING, "setting bundle mappings couldn't be found : ", e);
        }

        // An absent mapping dictionary yields an empty set, so the settings search finds nothing.
        return Sets.newHashSet();
    }


    @Override
    public String[] getMessageValue(String key, String propertiesGroup, String[] defaultValue) {

        // The defaults are joined with commas, looked up as one string, and the result is split on
        // commas. For example, defaults {"a","b"} with nothing stored come back as {"a","b"}, and
        // a stored "x,y,z" gives three entries. An empty array returns one empty string, and
        // elements must be non-null for the Joiner.
        String defaultValues = Joiner.on(COMMA_SEPARATOR).join(defaultValue);

        String values = getMessageValue(key, propertiesGroup, defaultValues, "");
        ArrayList<String> valueList = Lists.newArrayList(Splitter.on(COMMA_SEPARATOR).split(values));

        return  valueList.toArray(new String[valueList.size()]);
   }

    @Override
    public Map<String, String> getMessageValue(String key,String propertiesGroup, Map<String, String> defaultValue) {
        // Each key is looked up with its own value as the default, using the cookie or GWT locale.
        // The result holds exactly the keys of defaultValue.
        Map<String, String> values = Maps.newHashMap();
        for (Map.Entry<String, String> entry : defaultValue.entrySet()) {

                String value = getMessageValue(entry.getKey(), propertiesGroup, entry.getValue(), "");
                values.put(entry.getKey(), value);
        }
        return values;
    }

    private String normalizeJavascriptVariableName(String variableName){
        // For example, "my-app-x" becomes "my___app___x".
        return regExp.replace(variableName, "___");
    }

}
