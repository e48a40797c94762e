/*
 * Startup singleton EJB that resolves the conf folder under the install directory named by a
 * system property, has the settings service load settings from it, and then serves file lookups
 * under that folder. getProductInfo reads product.properties from the install directory, checks
 * license expiry through the license manager and logs the product title and version. Settings
 * reads, saves and imports pass straight to the injected settings service. With bean-managed
 * concurrency the container does not serialize calls; confFolderLocation is written only in start.
 */
package com.sysavio.neptune.configuration.ejb;

import com.sysavio.neptune.configuration.entity.ProductInfo;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.configuration.service.IConfigurationServiceRemote;
import com.sysavio.neptune.configuration.service.ILifecycleConfigurationService;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.neptune.util.PropertyFileReader;
import com.sysavio.neptune.validation.SettingValidationException;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@Singleton(name = "Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService")
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Remote(value = { IConfigurationServiceRemote.class })
@Local(value = { IConfigurationService.class })
@Startup
public class ConfigurationService implements ILifecycleConfigurationService, IConfigurationService, IConfigurationServiceRemote
{
	private String confFolderLocation;
	
	private static final String INSTALL_FOLDER_PROPERTY = "com.sysavio.cms.product.dir";
	private static final String CONFIG_FOLDER_RELATIVE_PATH = "conf";
	private static final String PRODUCT_FILE = "product.properties";
	
	private static final Logger logger = Logger.getLogger(ConfigurationService.class);
	
	@EJB private ILicenseManager licenseManager;	
	@EJB private ISettingsService settingsService;
		
	@PostConstruct
	@Override
	public void start() throws Exception
	{		 	
	    // If the property is unset, the null parent makes this resolve "conf" against the working
	    // directory.
	    File configFolder = new File(System.getProperty(INSTALL_FOLDER_PROPERTY), CONFIG_FOLDER_RELATIVE_PATH);
	    confFolderLocation = configFolder.getAbsolutePath();	  
	    
	    logger.debug("confFolderLocation="+confFolderLocation);
	    // Runs after injection through @PostConstruct; until then confFolderLocation is null and
	    // the getFile methods resolve against the working directory.
	    settingsService.loadSettings(confFolderLocation);
	}
		
	/**
	 * Gives the java.io.File object of the given file residing in a particular folder [relative to the conf folder] and with
	 * a particular name. No validation on the existence of the file is made
	 */
	@Override
	public File getFile(String relativeFolderPath, String filename)
	{
	  	// A null or empty folder resolves the file directly in conf; ("templates", "a.xml") gives
	  	// conf/templates/a.xml.
	  	if(relativeFolderPath != null && !(relativeFolderPath.equals("")))
    	{
	  		File folderLocation = new File(confFolderLocation, relativeFolderPath);
	  		logger.debug("final folderLocation="+folderLocation.getAbsolutePath());
	  		return new File(folderLocation, filename);

    	}else
    	{
    		return new File(confFolderLocation, filename);	 
    	}
	}

	public String getInstallDirectory()
	{
		return System.getProperty(INSTALL_FOLDER_PROPERTY);
	}
	
	// The relative path may contain subfolders; existence is not checked.
	public File getFile(String relativeFilePath)
	{
		return new File(confFolderLocation, relativeFilePath);
	}
			
	/**
	 * Gives the product information as part of ProductInfo object
	 */	
	@Override
	public ProductInfo getProductInfo()
	{
		ProductInfo productInfo;
		// Read from the install directory itself, not from conf.
		File productFile = new File(getInstallDirectory(), PRODUCT_FILE);
		if(productFile.exists())
		{
			Map<String, String> properties = PropertyFileReader.readProperties(productFile);
			productInfo = new ProductInfo(properties);
			// The license is checked again on every call.
			productInfo.setLicenseValid(validateLicense());
		}
		else
		{
			logger.warn("[Configuration Error] product.properties file is not present in "+productFile.getParent());
			productInfo = new ProductInfo();
			// Without the product file, empty product strings are returned and the license counts
			// as valid.
			productInfo.setLicenseValid(true);
		}
		productInfo.setServerTimeDisplayPattern(GlobalDateFormatUtil.getDateTimeFormat());
		
		//display version information in log
		logSoftwareInfo(productInfo);
		
		return productInfo;
	}
	
	private boolean validateLicense()
	{
		// A license with no expirationDate property counts as valid.
		boolean licenseValid = true;
		try {
	    	String expirationDateStr = licenseManager.getProperty("expirationDate");
			if(StringUtils.isNotEmpty(expirationDateStr)) {
				DateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd");
				// The date parses as midnight at the start of that day in the default time zone,
				// so the license counts as expired for the whole expiry day; any parse or lookup
				// exception marks it invalid.
				Date licenseExpirationDate = dateFormat.parse(licenseManager.getProperty("expirationDate"));
				licenseValid = licenseExpirationDate.after(new Date());
			}
    	} catch (Exception e) {
    		logger.error("Invalid license", e);
    		licenseValid = false;
    	}
		return licenseValid;
	}
	
	private void logSoftwareInfo(ProductInfo productInfo)
	{
		logger.info("[software version] "+removeHTMLTags(productInfo.getProductTitle())+" "+productInfo.getProductVersion());
	}
	
	private String removeHTMLTags(String text)
	{
		// The non-greedy match removes each tag on its own, so "<b>Title</b>" becomes "Title".
		return text.replaceAll("\\<.*?>","");
	}

	// This and the following methods delegate unchanged to the settings service, including its
	// validation exceptions.
	public Map<String, String> getProperties(String settingsPath)
	{
		return settingsService.getProperties(settingsPath);
	}

	public void saveSettings(String groupPath, Map<String, String> values) throws SettingValidationException
	{
		settingsService.saveSettings(groupPath, values);
	}

	public String getAllSettingDefinitionsAsJSON()
	{
		return settingsService.getAllSettingDefinitionsAsJSON();
	}

	public String getPropertiesAsJSON(String settingsPath)
	{
		return settingsService.getPropertiesAsJSON(settingsPath);
	}
	
	public void importAllSettings(Map<String, Map<String, String>> settings, boolean ignoreValidation) throws SettingValidationException
	{
		settingsService.importAllSettings(settings, ignoreValidation);
	}

	public void saveSettings(String groupPath, Map<String, String> values, boolean ignoreValidation) throws SettingValidationException
	{
		settingsService.saveSettings(groupPath, values, ignoreValidation);
		
	}
	
	public void saveSingleSetting(String groupPath, String setting, String value) throws SettingValidationException
	{
		settingsService.saveSingleSetting(groupPath, setting, value);
	}

}
