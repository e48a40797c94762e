/*
 * Holds fixed license key identifiers and the tables that turn them into license property names,
 * default property values and block sizes. propertyDictionary maps a key identifier to the
 * property it controls, DEFAULTS supplies the value a property has when a license does not set it,
 * and propertyBlockSize gives the unit a key's count is measured in. All three tables are filled
 * by static initializers when the class loads and stay mutable static state shared with the
 * package and any subclass.
 */
package com.sysavio.neptune.licensing;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class LicenseConstants {
    /**
     * Opaque license key identifiers; each serves as a lookup key in the maps below.
     */
    public static final String KEY_CMS_BASE = "FAT1022759";
    public static final String KEY_TENANTS = "FAT1021121";
    public static final String KEY_PREPACK = "FAT1021122";
    public static final String KEY_CMSR_ONLY = "FAT1023107";
    public static final String KEY_CMSR_CHANNELS = "FAT1023149";
    public static final String KEY_CMS_COMPACT = "FAT1024087";
    public static final String KEY_EPG = "FAT1024088";
    public static final String KEY_TOKENS = "FAT1024089";

    public static final String KEY_PROPERTY_EPG = "EPGManagerLicense";
    public static final String KEY_PROPERTY_CMS_ENTERPRISE = "Content";
    public static final String KEY_PROPERTY_CMS_COMPACT = "Content Compact";
    public static final String KEY_PROPERTY_TOKENS = "tokens";

    public static final String LICENSE_GENERATE_DATE = "LicenceGenerateDate";

    public static final String EMPTY_STRING = "";

    // Default values of the license properties
    protected static final Properties DEFAULTS = new Properties();
    static {
        // Empty strings mark properties with no default value, the feature flags default to "true"
        // and DistOnly to "false"; every value is a string, as Properties lookups expect.
        DEFAULTS.put("SiteID", "");
        DEFAULTS.put("expirationDate", "");
        DEFAULTS.put("templates", "");
        DEFAULTS.put("resourceTypes", "");
        DEFAULTS.put("systemResources", "");
        DEFAULTS.put("humanResources", "");
        DEFAULTS.put("seatLicense", "");
        DEFAULTS.put("PMMLicense", "true");
        DEFAULTS.put("EditImageLicense", "true");
        DEFAULTS.put("VideoPreviewLicense", "true");
        DEFAULTS.put("Sites.DistributionSite.MaxCount", "");
        DEFAULTS.put("Sites.TrackingSite.MaxCount", "");
        DEFAULTS.put("ProviderPortalLicense", "true");
        DEFAULTS.put("MetadataFormats.MaxCount", "");
        DEFAULTS.put("SchedulerLicense", "true");
        DEFAULTS.put("ContractMgrLicense", "true");
        DEFAULTS.put("CategoryManagerLicense", "true");
        DEFAULTS.put("TSTVLicense", "true");
        // This is also the property KEY_CMSR_CHANNELS maps to below, so when a license lacks that
        // key the channel count falls back to "0".
        DEFAULTS.put("cmsr.channels", "0");
        DEFAULTS.put("MetadataEnhancementLicense", "true");
        DEFAULTS.put("HALicense", "true");
        DEFAULTS.put("DistOnly", "false");
    }

    /**
     * Maps a key identifier to the property name it sets; the first entry uses a literal
     * identifier that has no constant in this class.
     */
    protected static Map<String, String> propertyDictionary = new HashMap<String, String>();
    static{
        propertyDictionary.put("FAV901339/3A", "CMS");
        propertyDictionary.put(KEY_CMS_BASE, KEY_PROPERTY_CMS_ENTERPRISE);
        propertyDictionary.put(KEY_CMS_COMPACT, KEY_PROPERTY_CMS_COMPACT);
        propertyDictionary.put(KEY_EPG, KEY_PROPERTY_EPG);
        propertyDictionary.put(KEY_TOKENS, KEY_PROPERTY_TOKENS);
        propertyDictionary.put(KEY_TENANTS, "wholesale");
        propertyDictionary.put(KEY_PREPACK, "prepak");
        propertyDictionary.put(KEY_CMSR_CHANNELS, "cmsr.channels");
    };

    /**
     * Only the tokens key has a block size, so a lookup for any other key returns null.
     */
    protected static Map<String, Long> propertyBlockSize= new HashMap<String, Long>();
    static{
        propertyBlockSize.put(KEY_TOKENS, 1000L);
    };

    /**
     * Returns 1000 as the map is filled above; it would return null only if the tokens entry were
     * removed.
     */
    public static Long getTokenBlockSize(){
        return propertyBlockSize.get(KEY_TOKENS);
    };

    /**
     * Not instantiable.
     */
    private LicenseConstants(){
    }
}
