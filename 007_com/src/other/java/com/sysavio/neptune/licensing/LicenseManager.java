package com.sysavio.neptune.licensing;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.licensing.elim.CapacityKey;
import com.sysavio.neptune.licensing.elim.FeatureKey;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ejb.Local;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Stateless local bean. The license state lives in static fields, so every bean instance shares
 * it. The file is re-read at most once a minute, and only when its modification time has moved
 * past the last ingested one.
 */
@Local(ILicenseManager.class)
@Stateless
public class LicenseManager implements ILicenseManager {
	private static final String NEPTUNE_DIR = "neptune";

	private static final Logger logger = Logger.getLogger(LicenseManager.class);

	private static final String ELIM_LICENSE_FILE_NAME = "license.xml";

	/**
	 * Empty string Constant.
	 */
	private static final String EMPTY_STRING = "";

	/**
	 * Key static variable KEY_CMS_BASE.
	 */
	private static final String KEY_CMS_BASE = "FAT1022759";

	/**
	 * Key static variable KEY_INGEST_THRUPUT.
	 */
	private static final String KEY_INGEST_THRUPUT = "FAT1021117";

	/**
	 * Key static variable KEY_DIST_THRUPUT.
	 */
	private static final String KEY_DIST_THRUPUT = "FAT1021118";

	/**
	 * Key static variable KEY_MASTER_TITLES.
	 */
	private static final String KEY_MASTER_TITLES = "FAT1021119";

	/**
	 * Key static variable KEY_SITE_TITLES.
	 */
	private static final String KEY_SITE_TITLES = "FAT1021120";

	/**
	 * Key static variable KEY_TENANTS.
	 */
	private static final String KEY_TENANTS = "FAT1021121";

	/**
	 * Key static variable KEY_PREPACK.
	 */
	private static final String KEY_PREPACK = "FAT1021122";

	/**
	 * The RCS Only feature key
	 */
	private static final String KEY_CMSR_ONLY = "FAT1023107";

	/**
	 * The CMSR Channels capacity key
	 */
	private static final String KEY_CMSR_CHANNELS = "FAT1023149";
	
	/**
	 * Default properties.
	 */
	private static final Properties defaults = defaults();

	/**
	 * Current properties.
	 */
	private static Properties licProps = defaults;

	/**
	 * Timestamp of the last modification time of the license file.
	 */
	private static long lastModTime = 0;

	/**
	 * Timestamp of the last time the license file was checked.
	 */
	private static long lastCheck = 0;

	/**
	 * Get the license properties from the new ELIM license file.
	 * 
	 * @return license properties
	 */
	public Properties getProperties() throws InvalidLicenseException {

		// The service is looked up on every call. The license is read from license.xml in the
		// "neptune" configuration folder.
		IConfigurationService configReaderService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);

		File file = configReaderService.getFile(NEPTUNE_DIR, ELIM_LICENSE_FILE_NAME);
		// A missing file is an error, not a fallback to the default properties.
		if (file.exists()) {
			logger.debug("ELIM license file present: " + file.getPath());
			return getElimLicProperties(file);
		} else {
			throw new InvalidLicenseException("ELIM license file does not exist");
		}
	}

	/**
	 * Gets the ELIM license properties.
	 * 
	 * @param file
	 *            the license file to return the properties for
	 * @return the ELIM license properties
	 */
	private Properties getElimLicProperties(File file) throws InvalidLicenseException {
		if (!file.exists()) {
			logger.error("[Configuration Error] " + ELIM_LICENSE_FILE_NAME + " " + file.getAbsolutePath() + " license file not found");
			throw new InvalidLicenseException("License file not found");
		}

		// Checks the file at most once per 60 * 1000 ms. If the file is not newer than the last
		// ingest, only lastCheck moves forward.
		if ((System.currentTimeMillis() - lastCheck) > 60 * 1000) {

			if (file.lastModified() > lastModTime) {
				// updateProperties repeats both tests under the class lock, so concurrent callers
				// that pass here trigger a single reload.
				updateProperties(file);
			} else {
				lastCheck = System.currentTimeMillis();
			}
		}

		Properties properties;
		// make copy to ensure it isn't modified by the caller
		synchronized (licProps) {
			properties = (Properties) licProps.clone();
		}

		return properties;
	}

	/**
	 * Gets the license properties from the license file in the "neptune" folder below the given folder.
	 * 
	 * @param configDir
	 *            the folder containing the "neptune" folder
	 * @return license properties
	 */
	public Properties getProperties(File configDir) throws InvalidLicenseException {

		// Same folder and file names as NEPTUNE_DIR and ELIM_LICENSE_FILE_NAME. The throttle,
		// timestamps and cached properties are shared with getProperties().
		File neptuneDir = new File(configDir, "neptune");

		File licenseFile = new File(neptuneDir, "license.xml");

		return getElimLicProperties(licenseFile);
	}

	/**
	 * @param propertyKey
	 *            the property key to resolve
	 * @return the property value if found
	 */
	@Override
	public String getProperty(String propertyKey) throws InvalidLicenseException {

		// Returns null for a key that neither the license nor the defaults define.
		return getProperties().getProperty(propertyKey);
	}

	/**
	 * Reloads the license data from the specified license file.
	 * 
	 * @param file
	 *            the license file from which to load the license data
	 */
	private static synchronized void updateProperties(File file) throws InvalidLicenseException {
		// Another caller may have ingested the file while this one waited for the lock. Re-testing
		// here avoids a second reload.
		if (((System.currentTimeMillis() - lastCheck) <= 60 * 1000) || (file.lastModified() <= lastModTime)) {
			return;
		}

		logger.debug("Found new ELIM license file " + file.getPath());

		LicenseUtil licenseUtil = null;
		try {

			// On any failure, licProps and both timestamps stay unchanged. The previous properties
			// remain in effect, and since lastCheck is not advanced, the next call retries the
			// reload.
			licenseUtil = new LicenseUtil(file);

		} catch (Exception e) {
			e.printStackTrace();
			throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);
		}

		// A false result is rejected the same way as a parse failure.
		if (!licenseUtil.validateLicense()) {
			throw new InvalidLicenseException("License file not valid");
		}

		Properties licPropsUpdate = new Properties();
		// Starting from the defaults means a key missing from this license falls back to its
		// default, not to the value from an earlier license.
		licPropsUpdate.putAll(defaults);

		// Validity is judged against today's midnight (milliseconds are not reset). A key counts
		// only if it started before that instant and, unless it has no stop date, stops after it.
		Calendar c = new GregorianCalendar();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);

		// every feature key within its validity period enables its feature
		List<FeatureKey> featureKeys = licenseUtil.getFeatureKeys();
		for (FeatureKey key : featureKeys) {

			if (key.getStartDate().before(c.getTime()) && (key.getNoStop() || key.getStopDate().after(c.getTime()))) {
				logValidFeatureKey(key);
			} else {
				logInvalidFeatureKey(key);
				continue;
			}

			// The lookup uses the ID without its "/" suffix, but an unmapped key is stored under
			// its raw ID with the suffix kept.
			String propKey = propertyDictionary.get(normalizeKey(key.getId()));

			// default to the key ID when no property name is mapped
			if (propKey == null) {
				propKey = key.getId();
			}

			licPropsUpdate.setProperty(propKey, "true");

		}

		List<CapacityKey> capacityKeys = licenseUtil.getCapacityKeys();
		for (CapacityKey key : capacityKeys) {

			// Capacity keys use the normalized ID for both the name fallback and the block-size
			// lookup.
			String id = normalizeKey(key.getId());

			String propKey = propertyDictionary.get(id);

			// default to the normalized key ID when no property name is mapped
			if (propKey == null) {
				propKey = id;
			}

			// the RCS Only key is logged as a valid feature key
			if ((key.getStartDate().before(c.getTime()) && (key.getNoStop() || key.getStopDate().after(c.getTime())))
					&& !propKey.equals("IsRCSOnly")) {
				logValidCapacityKey(key);
			} else if (propKey.equals("IsRCSOnly")) {

				// This branch is reached for the RCS Only key whatever its start and stop dates,
				// so that key is always applied.
				FeatureKey rcsOnlyFeatureKey = new FeatureKey();
				rcsOnlyFeatureKey.setId(id);
				rcsOnlyFeatureKey.setDesc(key.getDesc());

				logValidFeatureKey(rcsOnlyFeatureKey);

			} else {
				logInvalidCapacityKey(key);
				continue;
			}

			// Capacity is counted in blocks for the keys in propertyBlockSize. Example: a master
			// titles key with capacity 5 gives 5 * 1000 = 5000, and site titles with capacity 3
			// gives 6000. Other keys keep their raw capacity.
			long capValue = key.getCapacity();

			// adjust capacity based on block size
			Long blockSize = propertyBlockSize.get(id);

			if (blockSize != null) {
				capValue *= blockSize;
			}

			// RCS Only is a feature, so it is set to true instead of a capacity
			if (!propKey.equals("IsRCSOnly")) {
				licPropsUpdate.setProperty(propKey, String.valueOf(capValue));
			} else {
				licPropsUpdate.setProperty(propKey, "true");
			}

		}

		StringWriter writer = new StringWriter();

		// Properties.list truncates values longer than 40 characters, so this log line may not
		// show full values.
		licPropsUpdate.list(new PrintWriter(writer));

		logger.debug("ELIM License " + writer.getBuffer().toString());

		synchronized (licProps) {
			// The finished set replaces the old one as a whole, so a reader never sees a partly
			// built license.
			licProps = licPropsUpdate;
		}

		// The timestamps advance only after a fully successful ingest.
		lastModTime = file.lastModified();
		lastCheck = System.currentTimeMillis();

		logger.info("New ELIM license file " + file.getPath() + " ingest completed");
	}

	/**
	 * Takes the ELIM key string (which may include /2B, /3A, etc.) and removes any text from the "/" onwards.
	 * 
	 * @param id
	 *            the license id
	 * @return if null then returns null, if contains "/" then returns substring up to the "/", otherwise returns the id
	 */
	private static String normalizeKey(String id) {

		if (id == null) {
			return null;
		}

		// Example: "FAT1021119/2B" becomes "FAT1021119". An ID with no "/" is returned unchanged.
		int idx = id.indexOf('/');

		return (idx > -1) ? id.substring(0, idx) : id;
	}

	/**
	 * Defaults.
	 */
	private static Properties defaults() {

		// Limits default to an empty string. Listed features default to "true" without any key.
		// IsRCSOnly and DistOnly default to "false", and cmsr.channels to "0".
		Properties result = new Properties();

		result.put("SiteID", EMPTY_STRING);
		result.put("expirationDate", EMPTY_STRING);
		result.put("templates", EMPTY_STRING);
		result.put("resourceTypes", EMPTY_STRING);
		result.put("systemResources", EMPTY_STRING);
		result.put("humanResources", EMPTY_STRING);
		result.put("seatLicense", EMPTY_STRING);
		result.put("PMMLicense", "true");
		result.put("EditImageLicense", "true");
		result.put("VideoPreviewLicense", "true");
		result.put("Sites.DistributionSite.MaxCount", EMPTY_STRING);
		result.put("Sites.TrackingSite.MaxCount", EMPTY_STRING);
		result.put("ProviderPortalLicense", "true");
		result.put("MetadataFormats.MaxCount", EMPTY_STRING);
		result.put("SchedulerLicense", "true");
		result.put("ContractMgrLicense", "true");
		result.put("CategoryManagerLicense", "true");
		result.put("TSTVLicense", "true");
		result.put("IsRCSOnly", "false");
		result.put("RCS.MaxRms", EMPTY_STRING);
		
		// channel count defaults to 0
		result.put("cmsr.channels", "0");
		
		result.put("MetadataEnhancementLicense", "true");
		result.put("EPGManagerLicense", "true");
		result.put("HALicense", "true");
		result.put("DistOnly", "false");


		return result;
	}

	/**
	 * Maps normalized ELIM key IDs to the property names written into the license properties.
	 */
	private static Map<String, String> propertyDictionary = new HashMap<String, String>();

	/**
	 * Block size per key ID. A key's capacity is multiplied by this value before it is stored.
	 */
	private static Map<String, Long> propertyBlockSize;

	static {

		propertyDictionary.put("FAV901339/3A", "CMS");
		propertyDictionary.put(KEY_CMS_BASE, "Content");
		propertyDictionary.put(KEY_INGEST_THRUPUT, "ingest.thruput");
		propertyDictionary.put(KEY_DIST_THRUPUT, "dist.thruput");
		propertyDictionary.put(KEY_MASTER_TITLES, "master.titles");
		propertyDictionary.put(KEY_SITE_TITLES, "sites.titles");
		propertyDictionary.put(KEY_TENANTS, "wholesale");
		propertyDictionary.put(KEY_PREPACK, "prepak");
		propertyDictionary.put(KEY_CMSR_ONLY, "IsRCSOnly");
		propertyDictionary.put(KEY_CMSR_CHANNELS, "cmsr.channels");

		propertyBlockSize = new HashMap<String, Long>();

		propertyBlockSize.put(KEY_MASTER_TITLES, 1000l);
		propertyBlockSize.put(KEY_SITE_TITLES, 2000l);
		propertyBlockSize.put(KEY_INGEST_THRUPUT, 1000l);
		propertyBlockSize.put(KEY_DIST_THRUPUT, 1000l);

	}

	/**
	 * Write Information in the log for valid features key
	 */
	private static void logValidFeatureKey(FeatureKey key) {

		logger.info("License Feature key [" + key.getId() + "(" + key.getDesc() + ")] is valid");
		logger.info("Adding Feature key " + key.getId() + ", value = true");

	}

	/**
	 * Write Information in the log for valid capacity key
	 */
	private static void logValidCapacityKey(CapacityKey key) {

		logger.info("License Capacity key [" + key.getId() + "(" + key.getDesc() + ")] is valid");
		logger.info("Adding capacity key " + key.getId() + ", value = " + String.valueOf(key.getCapacity()));
	}

	/**
	 * Write Information in the log for invalid features key
	 */
	private static void logInvalidFeatureKey(FeatureKey key) {

		logger.warn("License Feature key [" + key.getId() + "(" + key.getDesc() + ")] is NOT valid");

	}

	/**
	 * Write Information in the log for invalid capacity key
	 */
	private static void logInvalidCapacityKey(CapacityKey key) {

		logger.warn("License Capacity key [" + key.getId() + "(" + key.getDesc() + ")] is NOT valid");

	}

}
