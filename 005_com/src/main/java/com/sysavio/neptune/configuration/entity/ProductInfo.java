/*
 * Holds the product title, subtitle and version, looked up by fixed keys in a string map, plus a
 * license flag and a server time display pattern that are set after construction.
 */
package com.sysavio.neptune.configuration.entity;

import java.util.HashMap;
import java.util.Map;

public class ProductInfo implements IProductInfo
{
	private static final String APPLICATION_TITLE_KEY = "product.title";
	private static final String APPLICATION_SUB_TITLE_KEY = "product.subtitle";
	private static final String APPLICATION_VERSION = "product.version";
	
	private Map<String, String> info = null;
	private Boolean isLicenseValid;
	
	private String serverTimeDisplayPattern;
	
	/**
	 * The getters read from the given map itself, so a key missing from it makes the matching
	 * getter return null.
	 */
	public ProductInfo(Map<String, String> productInfo)
	{
		info = productInfo;	
	}
	
	/**
	 * Seeds all three keys with empty strings so the getters return "" rather than null when no
	 * product data exists.
	 */
	public ProductInfo()
	{
		info = new HashMap<>();
		info.put(APPLICATION_TITLE_KEY, "");
		info.put(APPLICATION_SUB_TITLE_KEY, "");
		info.put(APPLICATION_VERSION, "");
	}

	public String getProductVersion()
	{
		return info.get(APPLICATION_VERSION);
	}
	
	public String getProductTitle()
	{
		return info.get(APPLICATION_TITLE_KEY);
	}
	
	public String getProductSubtitle()
	{
		return info.get(APPLICATION_SUB_TITLE_KEY);
	}

	public String getServerTimeDisplayPattern() 
	{
		return serverTimeDisplayPattern;
	}

	/**
	 * Returns null until setLicenseValid has been called, since the field is a Boolean with no
	 * initial value.
	 */
	public Boolean isLicenseValid()
	{
		return isLicenseValid;
	}

	public void setLicenseValid(Boolean isLicenseValid)
	{
		this.isLicenseValid = isLicenseValid;
	}

	public void setServerTimeDisplayPattern(String serverTimeDisplayPattern)
	{
		this.serverTimeDisplayPattern = serverTimeDisplayPattern;
	}

}
