/*
 * Startup singleton that fixes the configuration folder as "conf" under the install directory
 * given by a system property, then loads settings from it before any other call. It resolves files
 * relative to that folder, builds product information from a properties file in the install
 * directory together with a license expiry check, and forwards every settings read and write to
 * the settings service. Customer and prepack details come from environment settings. The prepack
 * version is the larger of the last lines of two version files. Concurrency is bean-managed, so
 * the container adds no locking around these methods.
 */
package com.sysavio.neptune.configuration.ejb;

import com.sysavio.neptune.configuration.entity.CustomerProductInfo;
import com.sysavio.neptune.configuration.entity.ICustomerProductInfo;
import com.sysavio.neptune.configuration.entity.IPrepackInfo;
import com.sysavio.neptune.configuration.entity.PrepackInfo;
import com.sysavio.neptune.configuration.entity.ProductInfo;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.configuration.service.IConfigurationServiceRemote;
import com.sysavio.neptune.configuration.service.ILifecycleConfigurationService;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.EnvironmentUtil;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.neptune.util.PropertyFileReader;
import com.sysavio.neptune.validation.SettingValidationException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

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

@Singleton(name="Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService")
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Remote(IConfigurationServiceRemote.class)
@Local(IConfigurationService.class)
@Startup
public class ConfigurationService implements ILifecycleConfigurationService, IConfigurationService, IConfigurationServiceRemote {
    /**
     * Absolute path set once in start; the getFile methods depend on it being set first.
     */
    private String confFolderLocation;
    public static final String INSTALL_FOLDER_PROPERTY = "com.sysavio.cms.product.dir";
    private static final String CONFIG_FOLDER_RELATIVE_PATH = "conf";
    public static final String PRODUCT_FILE = "product.properties";
    private static final Logger logger = Logger.getLogger(ConfigurationService.class);
    /**
     * Both version files are read relative to the install directory, not the conf folder.
     */
    private static final String PREPACK_PATCHVERSION_FILE = "/conf/prepack/patchVersion.dat";
    private static final String PREPACK_PREPACKVERSION_FILE = "/conf/prepack/prepackVersion.dat";
    
    @EJB
    private ILicenseManager licenseManager;
    
    @EJB
    private ISettingsService settingsService;
    
	@Override
	@PostConstruct
	public void start() throws Exception {
	    File configFolder = new File(System.getProperty(INSTALL_FOLDER_PROPERTY), CONFIG_FOLDER_RELATIVE_PATH);
        this.confFolderLocation = configFolder.getAbsolutePath();
        
		logger.debug("confFolderLocation=" + confFolderLocation);
		settingsService.loadSettings(confFolderLocation);
	}

	@Override
	public File getFile(String relativeFolderPath, String filename) {
	    if (relativeFolderPath == null || relativeFolderPath.equals("")) {
	        return new File(confFolderLocation, filename);
	    } else {
	        File folderLocation = new File(confFolderLocation, relativeFolderPath);
	        logger.debug("final folderLocation=" + folderLocation.getAbsolutePath());
	        return new File(folderLocation, filename);
	    }
	}

	public String getInstallDirectory() {
	    return System.getProperty(INSTALL_FOLDER_PROPERTY);
	}
    
	public File getFile( String relativeFilePath) {
        return new File(confFolderLocation, relativeFilePath);
    }

    @Override
    public ProductInfo getProductInfo() {
        File productFile = new File(this.getInstallDirectory(), PRODUCT_FILE);
        ProductInfo productInfo;
        if (productFile.exists()) {
           Map<String,String> properties = PropertyFileReader.readProperties(productFile);
           productInfo = new ProductInfo(properties);
           productInfo.setLicenseValid(validateLicense());
        } else {
           logger.warn("[Configuration Error] " + PRODUCT_FILE + " file is not present in " + productFile.getParent());
           productInfo = new ProductInfo();
           productInfo.setLicenseValid(true);
        }
        productInfo.setServerTimeDisplayPattern(GlobalDateFormatUtil.getDateTimeFormat());
        logSoftwareInfo(productInfo);
        return productInfo;
    }
    
    /**
     * No expiration date, or an empty one, means valid; a lookup or parse failure means invalid.
     */
    private boolean validateLicense() {
        boolean licenseValid = true;
        try {
            String expirationDateStr = licenseManager.getProperty("expirationDate");
            if (StringUtils.isNotEmpty(expirationDateStr)) {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                Date licenseExpirationDate = dateFormat.parse(licenseManager.getProperty("expirationDate"));

                // The date is parsed as midnight at the start of that day, so the license counts
                // as expired from the first moment of the expiration day.
                licenseValid = licenseExpirationDate.after(new Date());
            }
        } catch (Exception e) {
            logger.error("Invalid license", e);   
            licenseValid = false;
        }
        return licenseValid;
    }

    private void logSoftwareInfo(ProductInfo productInfo) {
        logger.debug("[software version] " + removeHTMLTags(productInfo.getProductTitle()) + " " + productInfo.getProductVersion());
    }
    
    private String removeHTMLTags(String value) {
        // Each tag is removed on its own, so "Title <sup>TM</sup>" becomes "Title TM".
        return value.replaceAll("\\<.*?>", "");
    }
    
    /**
     * This method and the settings methods below pass straight through to the settings service,
     * including its validation exceptions.
     */
    public Map<String,String> getProperties(String settingsPath) {
        return settingsService.getProperties(settingsPath);
    }
    
    public void saveSettings(String groupPath, Map<String,String> values) throws com.sysavio.neptune.validation.SettingValidationException {
        settingsService.saveSettings(groupPath, values);
    }
    
    public String getAllSettingDefinitionsAsJSON() {
        return settingsService.getAllSettingDefinitionsAsJSON();
    }
    
    public String getPropertiesAsJSON(String settingsPath) {
        return settingsService.getPropertiesAsJSON(settingsPath);
    }
    
    public void importAllSettings(Map<String, Map<String, String>> settings, boolean ignoreValidation) throws SettingValidationException {
    	settingsService.importAllSettings(settings, ignoreValidation);
    }
    
    public void saveSettings(String groupPath, Map<String, String> values, boolean ignoreValidation) throws SettingValidationException {
        settingsService.saveSettings(groupPath, values, ignoreValidation);
    }
    
    public void saveSingleSetting(String groupPath, String setting, String value) throws SettingValidationException {
    	settingsService.saveSingleSetting(groupPath, setting, value);
    }

	/**
	 * Both customerSolutionName and customerSolutionVersion must be present to build from the
	 * settings; otherwise an empty CustomerProductInfo is returned.
	 */
	public ICustomerProductInfo getCustomerProductInfo() {
		Map<String,String> environmentSetting = settingsService.getProperties(EnvironmentUtil.getEnvironmentNameSettingPath());
		
		CustomerProductInfo customerProductInfo;
		if (environmentSetting != null) {
			String customerSolutionName = environmentSetting.get("customerSolutionName");
			String customerSolutionVersion = environmentSetting.get("customerSolutionVersion");
			
			if(customerSolutionName != null && customerSolutionVersion != null) {
				customerProductInfo = new CustomerProductInfo(environmentSetting);
			} else {
				customerProductInfo = new CustomerProductInfo();
			}
		} else {
			customerProductInfo = new CustomerProductInfo();
		}
		
		return customerProductInfo;
	}

	/**
	 * A missing prepack name becomes an empty string; if reading a version file fails, a default
	 * PrepackInfo is returned and the name is dropped as well.
	 */
	public IPrepackInfo getPrepackInfo() {
		PrepackInfo prepackInfo = null;
		Map<String,String> properties = new HashMap<String,String>();
		Map<String,String> environmentSetting = settingsService.getProperties(EnvironmentUtil.getPrepackSettingPath());
		if(environmentSetting != null){
			String prepackSolutionName=environmentSetting.get("prepackSolutionName");
			if(prepackSolutionName != null){
				properties.put("prepackSolutionName",environmentSetting.get("prepackSolutionName"));
			} else {
				properties.put("prepackSolutionName","");
			}
		} else {
			properties.put("prepackSolutionName","");
		}
		
		try {
			properties.put("prepackSolutionVersion",getPrepackVersion());
			prepackInfo = new PrepackInfo(properties);
		} catch (IOException e) {
			logger.error("Load patchVersion or prepackVersion Error, error message:" + e.getMessage());
			prepackInfo = new PrepackInfo();
		}
		return prepackInfo;
	}
	
	/**
	 * Returns the file's last line, or "" when the file is missing or empty.
	 */
	private String getLatestVersionFromFile(String filePath) throws IOException{
		String latestVersion = "";
		File versionFile = new File(this.getInstallDirectory(), filePath);
		String line;
		
		if (versionFile.exists()) {
			Scanner sc = new Scanner(new FileReader(versionFile));
			// latestVersion is assigned only when no line follows, so after the loop it holds the
			// last line; for lines "1.0", "1.1" it is "1.1".
			while (sc.hasNextLine() && ((line = sc.nextLine()) != null)) {
			    if(!sc .hasNextLine()) {
			    	latestVersion = line;
			    }
			}
			sc.close();
		} else {
			logger.debug("[Configuration Warn] " + filePath + " file is not exist in " + versionFile.getParent());
		}
		
		return latestVersion;
	}
	
	/**
	 * If only one file has a version, that one wins; if neither has one, the result is "".
	 */
	private String getPrepackVersion() throws IOException{
		String biggestVersion = "";
		String patchVersion  = getLatestVersionFromFile(PREPACK_PATCHVERSION_FILE);
		String prepackVersion  = getLatestVersionFromFile(PREPACK_PREPACKVERSION_FILE);
		
		if ("".equals(patchVersion) && !"".equals(prepackVersion)) {
			biggestVersion = prepackVersion;
		} else if(!"".equals(patchVersion) && "".equals(prepackVersion)) {
			biggestVersion = patchVersion;
		} else if(!"".equals(patchVersion) && !"".equals(prepackVersion)) {
			String[] patchVersionArray = patchVersion.split("\\.");
			String[] prepackVersionArray = prepackVersion.split("\\.");
			
			int minLength = Math.min(patchVersionArray.length, prepackVersionArray.length);
			int diff = 0;
			// The loop stops at the first differing dot-separated segment and leaves diff set. A
			// longer segment counts as bigger, and same-length segments compare as strings. For
			// patch "2.10.1" against prepack "2.9.5", segment 1 has lengths 2 and 1, so diff is 1.
			for (int idx=0; idx < minLength
						&& (diff = patchVersionArray[idx].length() - prepackVersionArray[idx].length()) == 0
						&& (diff = patchVersionArray[idx].compareTo(prepackVersionArray[idx])) == 0; ++ idx) {
	            // Do nothing because we are going through empty loop to get the difference number  
			}
			// When all shared segments match, the version with more segments is bigger: "1.2"
			// against "1.2.1" gives 2 - 3 = -1.
			diff = (diff != 0) ? diff : (patchVersionArray.length - prepackVersionArray.length);
			// A tie (diff 0) picks the patch version.
			if (diff >= 0) {
				biggestVersion = patchVersion;
			} else {
				biggestVersion = prepackVersion;
			}
		}
		
		return biggestVersion;
	}
}
