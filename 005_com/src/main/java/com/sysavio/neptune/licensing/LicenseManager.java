/*
 * Loads license properties from a license file and caches them in static state shared by every
 * bean instance, re-reading the file at most once per minute and only when its modification time
 * has advanced. getProperties finds the file through the configuration service, or below a given
 * parent folder. getElimLicProperties applies the time check and calls updateProperties, which
 * verifies the file through LicenseUtil and builds a fresh set from the defaults plus the feature
 * and capacity keys before swapping it in. Registered listeners then receive the new set, and
 * callers get a clone of the cache. Any problem surfaces as InvalidLicenseException.
 */
package com.sysavio.neptune.licensing;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.licensing.elim.CapacityKey;
import com.sysavio.neptune.licensing.elim.FeatureKey;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import javax.ejb.Local;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Local(ILicenseManager.class)
@Stateless
public class LicenseManager implements ILicenseManager
{	
	
	/**
	 * Folder name joined with the file name in both lookups, so the file is always found at
	 * neptune/license.xml below some base folder.
	 */
	private static final String    NEPTUNE_DIR    = "neptune";
	private static final Logger    logger         = Logger.getLogger(LicenseManager.class);
	static final         String    ELIM_LICENSE_FILE_NAME   = "license.xml";
	/**
	 * Static, so a listener added through any instance is notified after any reload. Listeners are
	 * called in the order they were added, and a listener added twice is called twice.
	 */
	private static       List<ILicenseChangeListener> listenerList = new ArrayList<ILicenseChangeListener>();
	
	/**
	 * A Properties object to store the entitiesLicence key/values.
	 *
	 */
	protected static Properties licProps = new Properties();
	/**
	 * lastModTime is the modification time of the last file that was ingested successfully.
	 * lastCheck is when the file was last examined. Both start at 0, so the first call always
	 * examines the file and treats any existing file as new.
	 */
	protected static long lastModTime    = 0;
	protected static long lastCheck      = 0;
	
	/**
	 * Get Properties based on file found in configuration file path
	 * @return
	 * @throws InvalidLicenseException 
	 */
	public Properties getProperties() throws InvalidLicenseException 
	{	
		IConfigurationService configReaderService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		File elimLicenseFile = configReaderService.getFile(NEPTUNE_DIR, ELIM_LICENSE_FILE_NAME);

		if(elimLicenseFile.exists())
		{
			logger.debug("ELIM license file present: "+elimLicenseFile.getPath());
			return getElimLicProperties(elimLicenseFile);
		}
		else
		{
			throw new InvalidLicenseException("ELIM license file does not exist");
		}
	}
	
	
	public void addLicenseChangeListener(ILicenseChangeListener listener) {
		listenerList.add(listener);
	}
	
	/**
	 * Get CMS Properties based on file
	 * @param licenseFile
	 * @return
	 * @throws InvalidLicenseException
	 */
	private Properties getElimLicProperties(File licenseFile) throws InvalidLicenseException 
	{
		if(!licenseFile.exists())
		{
		
			logger.error("[Configuration Error] "+LicenseManager.ELIM_LICENSE_FILE_NAME +" "+licenseFile.getAbsolutePath()+" license file not found");
			throw new InvalidLicenseException("License file not found");
		}		
		else
		{	
			long now = System.currentTimeMillis();
			// Throttle of 60000 ms. For example, if the previous check was 30 seconds ago, the
			// cached properties are returned without touching the file.
			if (now - lastCheck > 60000) 
			{
				if (licenseFile.lastModified() > lastModTime) 
				{
					// updateProperties repeats both tests under its own lock. If it throws,
					// neither lastCheck nor lastModTime changes, so the next call tries the file
					// again.
					updateProperties(licenseFile);
					
					//after updateProperties method, the licProps will be reset
					logger.info("licence file updated, start to handle listenter callBack");
					// Listeners receive the cached object itself, not a clone.
					handleListenersCallBack(licProps);
					
				}
				else 
				{
					// An unchanged file only restarts the one-minute window.
					lastCheck = System.currentTimeMillis();
				}					
			}	
			
			// Return a copy.
			Properties returnProperties;
			synchronized (licProps) 
			{
				// Callers get a copy, so changes they make never reach the shared cache.
				returnProperties = (Properties) licProps.clone();
			}
			return returnProperties;
		}
	}
	
	/**
	 * Reads the license file from the neptune folder below the given folder.
	 * @param parentFolder
	 * @return
	 * @throws InvalidLicenseException 
	 */
	public  Properties getProperties(final File parentFolder) throws InvalidLicenseException 
	{
		// Resolves to parentFolder/neptune/license.xml and then follows the same cached path as
		// getProperties().
		final File neptuneDir = new File(parentFolder, NEPTUNE_DIR);
		final File licenseFile = new File(neptuneDir, ELIM_LICENSE_FILE_NAME);
		return getElimLicProperties(licenseFile);
	}
	
	/**
	 * <p>Convenience method. Look up the requested property.
	 *
	 * <p>If the properties file has not changed since the last property
	 * read, this method still loads the Properties from cache, but returns
	 * the requested one--no extra overhead.</p>
	 *
	 * @return          The contents of that key--maybe null.
	 *
	 * @param key       Name of the property to return.
	 */
	@Override
	public String getProperty(final String key)  throws InvalidLicenseException 
	{
		// Each call does the full lookup and clone. It returns null when the key is absent.
		return getProperties().getProperty(key);
	}
	
	
	
	/**
	 * Static synchronization makes sure that only one thread across all instances parses and swaps
	 * the license at a time.
	 */
	protected static synchronized void updateProperties(final File licenseFile) throws InvalidLicenseException 
	{
		long now = System.currentTimeMillis();
		if (now - lastCheck > 60000 && licenseFile.lastModified() > lastModTime) 
		{
			logger.debug("Found new ELIM license file " + licenseFile.getPath());
			LicenseUtil licUtil = null;
			try
			{
				licUtil = new LicenseUtil(licenseFile);
			}
			catch(Exception e)
			{
				throw new InvalidLicenseException("License file not valid: "+e.getMessage(), e);
			}
			
			if(!licUtil.validateLicense())
			{
				throw new InvalidLicenseException("License file not valid");
			}
			else
			{
				Properties licPropsUpdate   = new Properties();
				// Start from the default values

				licPropsUpdate.putAll(LicenseConstants.DEFAULTS);

				Calendar today = getTodayCalendar();
				updateFeatureKeys(licUtil, licPropsUpdate, today);
				updateCapacityKeys(licUtil, licPropsUpdate, today);
				StringWriter sw = new StringWriter();
				licPropsUpdate.list(new PrintWriter(sw));
				logger.debug("ELIM License " + sw.getBuffer().toString());
				
				synchronized (licProps) 
				{
					// The cache reference is replaced as a whole, and the license generation date
					// is added to the new set.
					licProps = licPropsUpdate;
					licProps.setProperty("LicenceGenerateDate", licUtil.getLicenseGenerateDateAsString());
				}
				
				// Recorded only after a successful ingest, so a rejected file is retried on later
				// calls.
				lastModTime = licenseFile.lastModified();
				lastCheck = System.currentTimeMillis();
				logger.info("New ELIM license file " + licenseFile.getPath() + " ingest completed");
			}
		}
	}
	
	private void handleListenersCallBack(Properties licProps)
	{
		for(int i = 0; i < listenerList.size(); i++)
		{
			ILicenseChangeListener listener = listenerList.get(i);
			listener.handleLicenseFileChange(licProps);
		}
	}
	
	/**
	 * Midnight of the current day, used as the reference point for every key's start and stop
	 * dates.
	 */
	private static Calendar getTodayCalendar() 
	{
		Calendar today = new GregorianCalendar();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		return today;
	}

	private static void updateCapacityKeys(final LicenseUtil licUtil,final Properties licPropsUpdate, final Calendar today) 
	{
		List<CapacityKey> capKeys = licUtil.getCapacityKeys();
		for(CapacityKey key : capKeys)
		{
			// The key id is cut at its first slash before the dictionary lookup. Ids with no
			// mapping are stored under the cut id.
			String normalizedKeyId = LicenseUtil.normalizeKey(key.getId());
			String propName = LicenseConstants.propertyDictionary.get(normalizedKeyId);
			if (propName == null)
			{
				propName = normalizedKeyId;
			}
			
			// The date test only chooses which log message is written. The capacity below is
			// stored either way.
			if (key.getStartDate().before(today.getTime()) && (key.getNoStop() || key.getStopDate().after(today.getTime())))
			{
				LicenseLogPrinter.logValidCapacityKey(key);
			}
			else
			{
				LicenseLogPrinter.logInvalidCapacityKey(key);
			}

			// See if this is a block size property.
			long capacity = key.getCapacity();
			Long multiplierObject = LicenseConstants.propertyBlockSize.get(normalizedKeyId);
			if (multiplierObject != null)
			{
				// For example, a capacity of 5 with a block size of 1000 is stored as "5000".
				capacity *= multiplierObject;
			}
			licPropsUpdate.setProperty(propName, String.valueOf(capacity));
		}
	}

	private static void updateFeatureKeys(final LicenseUtil licUtil,final Properties licPropsUpdate, final Calendar today)
	{
		List<FeatureKey> featureKeys = licUtil.getFeatureKeys();
		for(FeatureKey key : featureKeys)
		{
			if (key.getStartDate().before(today.getTime()) && (key.getNoStop() || key.getStopDate().after(today.getTime())))
			{
				LicenseLogPrinter.logValidFeatureKey(key);
			}
			else
			{
				LicenseLogPrinter.logInvalidFeatureKey(key);
			}
			String propName = LicenseConstants.propertyDictionary.get(LicenseUtil.normalizeKey(key.getId()));
			if (propName == null)
			{
				// Unlike capacity keys, the fallback name here is the raw id, including any part
				// after a slash.
				propName = key.getId();
			}
			// Every listed feature key is stored as "true", whatever the outcome of the date test
			// above.
			licPropsUpdate.setProperty(propName, "true");
			if (propName.equalsIgnoreCase("Content"))
			{
				// A feature that maps to "Content" (ignoring case) also enables EPGManagerLicense.
				licPropsUpdate.setProperty("EPGManagerLicense", "true");
			}
		}
	}



	public boolean isCMSCompact() {
		try {
			// True only if the property reads "true" ignoring case. An absent key gives false.
			return Boolean.parseBoolean(getProperty( "Content Compact" ));
		} catch (InvalidLicenseException e) {
			logger.error("Failed to check the license", e);
		}
		// If the license cannot be read, the error is logged and the method reports compact.
		return true;
	}
}
