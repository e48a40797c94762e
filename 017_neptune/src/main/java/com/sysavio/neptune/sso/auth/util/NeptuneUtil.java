package com.sysavio.neptune.sso.auth.util;

import java.io.File;

/**
 * Utility methods.
 * 
 */
public class NeptuneUtil {

	//Constants
	private static final String PRODUCT_FOLDER_PROPERTY = "com.sysavio.cms.product.dir";
	private static final String RELATIVE_CONFIG_FOLDER_PATH = "conf/neptune";
	
	private NeptuneUtil()
	{
		//Nothing to do, just utility methods.
	}
	
	/**
	 * Returns the product directory.
	 * @return product directory.
	 */
	public static File getProductDirectory()
	{
		String productPath = System.getProperty(PRODUCT_FOLDER_PROPERTY);
		if(productPath == null)
		{
			throw new RuntimeException("The product folder path property[" + PRODUCT_FOLDER_PROPERTY + "] is not configured.");
		}
		return new File(productPath);
	}
	
	/**
	 * Returns the configuration directory.
	 * @return configuration directory.
	 */
	public static File getNeptuneConfigurationDirectory()
	{
		return new File(getProductDirectory(), RELATIVE_CONFIG_FOLDER_PATH);
	}
}
