/*
 * Supplies license properties to callers. getProperties reads workflow/license.xml if the
 * configuration service finds it. Otherwise it decrypts workflow/licensekey.lic on each call. The
 * ELIM path serves clones of a shared static Properties. updateProperties rebuilds that object at
 * most once a minute, and only when the file's modification time has moved past the last ingested
 * one. licProps, lastModTime and lastCheck are static, so every bean instance shares one cached
 * license. updateProperties is static synchronized and re-tests its condition, so threads that
 * pile up behind an ingest do not repeat it.
 */
package com.sysavio.neptune.licensing;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.licensing.elim.CapacityKey;
import com.sysavio.neptune.licensing.elim.FeatureKey;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.File;
import java.io.InputStream;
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

@Local(ILicenseManager.class)
@Stateless
public class LicenseManager implements ILicenseManager {

    private static final String WORKFLOW_DIR = "workflow";
    private static final String ENCRYPTED_FILE_NAME = "licensekey.lic";
    
	/**
	 * Passed with the license file path to EncryptionUtil to open the decrypted input stream.
	 */
	private static final String PASSWORD = "LICENSE_FILE_PASSWORD_PLACEHOLDER";

	private static final Logger logger = Logger.getLogger(LicenseManager.class);
	
	private static final String ELIM_LICENSE_FILE_NAME = "license.xml";
	private static final String EMPTY_STRING = "";
	/**
	 * Built once at class load. licProps starts as this same object, so until the first ingest,
	 * ELIM callers get a copy of the defaults.
	 */
	private static final Properties defaults = defaults();
	private static Properties licProps = defaults;
	/**
	 * Starts at 0, so on the first check any existing license.xml with a positive modification
	 * time counts as new.
	 */
	private static long lastModTime = 0;
	
	/**
	 * Timestamp when the last license file time check has been performed.
	 */
	private static long lastCheck = 0L;
	
	
	/**
	 * Get the license information from "workflow/license.xml" file first, if present,
	 * otherwise from the encrypted "workflow/licensekey.lic" file.
	 */
	public Properties getProperties() throws InvalidLicenseException
	{
		// The configuration service is looked up by JNDI name on every call, not cached.
		IConfigurationService configReaderService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);

		// If license.xml is present, it takes precedence; the encrypted file is read only when it
		// is absent.
		File file = configReaderService.getFile(WORKFLOW_DIR, ELIM_LICENSE_FILE_NAME);
		if(file.exists())
		{
			logger.debug("ELIM license file present: " + file.getPath());
			return getElimLicProperties(file);
		}
				
		file = configReaderService.getFile(WORKFLOW_DIR, ENCRYPTED_FILE_NAME);
		return getPropertiesInternal(file);
	}
	
	
	private Properties getElimLicProperties(File file) throws InvalidLicenseException{
		if (!file.exists())
		{
			logger.error("[Configuration Error] license.xml " + file.getAbsolutePath()+" license file not found");
			throw new InvalidLicenseException ("License file not found");
		}
		// Rate limit on file checks: with lastCheck at 100000 ms, a call at 150000 ms (gap 50000 ≤
		// 60000) skips the check and returns the cached set. If an ingest throws, lastCheck is
		// left unchanged, so the next call retries.
		if(System.currentTimeMillis() - lastCheck > 60000L)
		{
			if(file.lastModified() > lastModTime)
			{
				updateProperties(file);
			}
			else
			{
				// The file is unchanged, so the clock restarts and the next modification check
				// waits another minute.
				lastCheck = System.currentTimeMillis();
			}
		}
		Properties properties;
		synchronized (licProps)
		{
			// Cloning under the lock gives each caller a private copy, so changes made by a caller
			// never reach the shared set.
			properties = (Properties)licProps.clone();
		}
		return properties;
	}
	
	
	/**
	 * Reads the properties from the given encrypted license file.
	 *   
	 * @returns java.util.Properties
	 * @throws InvalidLicenseException 
	 **/
	protected Properties getPropertiesInternal(File file) throws InvalidLicenseException 
	{
		// Unlike the ELIM path, nothing here is cached: every call decrypts and parses the file
		// again.
		if (!file.exists()) 
		{
			logger.error("[Configuration Error] licensekey.lic " + file.getAbsolutePath()+" license file not found");
			throw new InvalidLicenseException ("License file not found");
		}
		
		String encrLicenseFilePath = file.getAbsolutePath();
		
		EncryptionUtil encUtil = new EncryptionUtil();
		InputStream cis = encUtil.getEncryptedInputStream(PASSWORD, encrLicenseFilePath);
		
		Properties prop = new Properties();
		
		try
		{
			// loadFromXML expects the Java properties XML format; any parse or decryption error is
			// wrapped as InvalidLicenseException.
			prop.loadFromXML(cis);
		}
		catch (Exception e)
		{
			throw new InvalidLicenseException("Could not read properties from the encrypted input stream", e);
		}
		
		return prop;
	}
	
	/**
	 * Get properties from the encrypted license file below the given
	 * configuration folder.
	 *   
	 * @param parentFolder Configuration folder
	 * @returns java.util.Properties
	 * @throws InvalidLicenseException 
	 **/
	public Properties getProperties(File parentFolder) throws InvalidLicenseException 
	{
        // This overload always reads the encrypted file under parentFolder/workflow and never
        // consults license.xml.
        File workflowDir = new File(parentFolder,WORKFLOW_DIR);
		File licenseFile = new File(workflowDir,ENCRYPTED_FILE_NAME); 
		return getPropertiesInternal(licenseFile);
	}
	
	@Override
	public String getProperty(String key) throws InvalidLicenseException {
		// Resolves the whole property set on each call; returns null when the key is absent.
		return getProperties().getProperty(key);
	}
	
	/**
	 * Ingest ELIM license file
	 * @param file
	 * 		ELIM license file
	 * @throws InvalidLicenseException
	 */
	private static synchronized void updateProperties(File file) throws InvalidLicenseException{
		// The same test as the caller, repeated under the class lock: a thread that waited while
		// another ingested sees a fresh lastCheck and returns without re-reading.
		if(System.currentTimeMillis() - lastCheck <= 60000L || file.lastModified() <= lastModTime)
		{
			// checked recently or file unchanged, another caller already ingested it
			return;
		}
		logger.debug("Found new ELIM license file " + file.getPath());
		LicenseUtil licenseUtil = null;
		try{
			licenseUtil = new LicenseUtil(file);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);
		}		
		// An invalid license throws before any shared state changes, so the previous properties
		// stay in force.
		if(!licenseUtil.validateLicense())
			throw new InvalidLicenseException ("License file not valid");
		Properties licPropsUpdate = new Properties();
		// Today's date with hour, minute and second zeroed, which is the reference point for the
		// start and stop date checks below.
		Calendar c = new GregorianCalendar () ;
    	c.set(Calendar.HOUR_OF_DAY, 0);
    	c.set(Calendar.MINUTE, 0);
    	c.set(Calendar.SECOND, 0);
    	List<FeatureKey> featureKeys = licenseUtil.getFeatureKeys();
    	for(FeatureKey key: featureKeys)
    	{
    		// Validity only decides which message is logged; every feature key is still stored as
    		// "true".
    		if(key.getStartDate().before(c.getTime()) 
    			&& (key.getNoStop() 
       			|| key.getStopDate().after(c.getTime())))
    		{
    			logger.info("License Feature key [" + key.getId() + "(" + key.getDesc() + ")] is valid");
    		} else 
    		{
    			logger.warn("License Feature key [" + key.getId() + "(" + key.getDesc() + ")] is NOT valid");
    		}
    		logger.info("Adding Feature key " + key.getId() + ", value = " + "true");
    		// Translates the license id to a property name, for example "FAZ1010318/6" becomes
    		// "wholesale"; ids not in the dictionary are stored under their raw id.
    		String propKey = propertyDictionary.get(key.getId());
    		if(propKey == null)
    			propKey = key.getId();
    		licPropsUpdate.setProperty(propKey, "true");
    	}
    	List<CapacityKey> capacityKeys = licenseUtil.getCapacityKeys();
    	for( CapacityKey key: capacityKeys)
    	{
    		if(key.getStartDate().before(c.getTime()) 
    			&& (key.getNoStop() 
    			|| key.getStopDate().after(c.getTime())))
    		{
    			logger.info("License Capacity key [" + key.getId() + "(" + key.getDesc() + ")] is valid");
		    } else {
    			logger.warn("License Capacity key [" + key.getId() + "(" + key.getDesc() + ")] is NOT valid");
    		}
    		logger.info("Adding capacity key " + key.getId() + ", value = " + String.valueOf(key.getCapacity()));
    		String propKey = propertyDictionary.get(key.getId());
    		if(propKey == null)
    			propKey = key.getId();
    		// Capacities are multiplied by the per-id block size when one exists: a capacity of 3
    		// for "FAZ1010318/4" is stored as master.titles = 3000.
    		long capValue = key.getCapacity();
    		Long blockSize = propertyBlockSize.get(key.getId());
    		if(blockSize != null)
    		{
    			capValue *= blockSize;
    		}
    		licPropsUpdate.setProperty(propKey, String.valueOf(capValue));
    	}
		// Defaults are copied last, so any key that is also in defaults ends up with the default
		// value.
		licPropsUpdate.putAll(defaults);
		final StringWriter writer = new StringWriter();
		licPropsUpdate.list(new PrintWriter(writer));
		logger.debug("ELIM License " + writer.getBuffer().toString());
		// The new set replaces the shared reference in one assignment; readers clone either the
		// old set or the new one.
		synchronized (licProps)
		{
			licProps = licPropsUpdate;
		}
		// Recorded only after a successful swap, so a failed ingest is retried on a later call.
		lastModTime = file.lastModified();
		lastCheck = System.currentTimeMillis();
		logger.info("New ELIM license file " + file.getPath() + " ingest completed");
	}
	
	private static Properties defaults()
	{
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
		result.put("TSTVLicense", "false");
		result.put("IsRCSOnly", "false");
		result.put("RCS.MaxRms", EMPTY_STRING);
		result.put("MetadataEnhancementLicense", "true");
		result.put("EPGManagerLicense", "true");
		result.put("HALicense", "true");
		result.put("DistOnly", "false");
		return result;
	}
	
	/**
	 * Maps license key ids to the property names stored in licProps.
	 */
	private static Map<String, String> propertyDictionary = new HashMap<String, String>();
	private static Map<String, Long> propertyBlockSize;
	static
	{
		propertyDictionary.put("FAV901339/3A", "CMS");
		propertyDictionary.put("FAZ1010318/1", "Content");
		propertyDictionary.put("FAZ1010318/2", "ingest.thruput");
		propertyDictionary.put("FAZ1010318/3", "dist.thruput");
		propertyDictionary.put("FAZ1010318/4", "master.titles");
		propertyDictionary.put("FAZ1010318/5", "sites.titles");
		propertyDictionary.put("FAZ1010318/6", "wholesale");
		propertyDictionary.put("FAZ1010318/7", "prepak");
		// Multipliers applied to capacity values for the listed ids; capacity ids not listed here
		// are stored unscaled.
		propertyBlockSize = new HashMap<String, Long>();
		propertyBlockSize.put("FAZ1010318/4", 1000L);
		propertyBlockSize.put("FAZ1010318/5", 2000L);
		propertyBlockSize.put("FAZ1010318/2", 50L);
		propertyBlockSize.put("FAZ1010318/3", 50L);
	}
	
	
}
