package com.sysavio.neptune.configuration.service;

import com.sysavio.neptune.util.PropertyFileReader;

import java.io.File;
import java.util.Map;

/** 
 * This class represents a property file that needs to be upgraded.
 * 
 */
public class PropertyFileUpgrade implements INeptuneUpgradeSettings  {

	String fileName = null;
	String confFolder = null;
	File file = null;
	
	@Override
	public void setFileName(String fileName) {
        this.fileName = fileName;
	}

	/**
	 * Returns null unless needsUpgrade() has already resolved the file.
	 */
	@Override
	public Map<String, String> upgrade() {
		Map<String,String> properties = null;
	    if(file!=null){	        
	        properties = PropertyFileReader.readProperties(file);
	    }
		return properties;
	}

	/**
	 * A leading "/" or "\" marks an absolute path. Any other name resolves under the configured
	 * folder, e.g. "a.properties" under "/conf" gives "/conf/a.properties".
	 */
	@Override
	public boolean needsUpgrade() {
	    if(fileName.startsWith("/") || fileName.startsWith("\\")){ //absolute path
	        file = new File(fileName);
	    }else{	        
	        file = new File(confFolder, fileName);
	    }		
		return file.exists();
	}

	@Override
	public void setCMSBaseConfFolder(String confFolder) {
	    this.confFolder = confFolder;
	}
	
	/** Update/Rename the properties file to denote that it has been used to set properties
	 */
	@Override
	public void upgradeApplied() {
	    // Once the file is renamed with ".upgrade", the original name is gone, so a later
	    // needsUpgrade() returns false.
	    file.renameTo(new File(file.getAbsolutePath() + ".upgrade"));
	}
}
