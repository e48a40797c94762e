/*
 * Serves the customer solution name and version from a string map by two fixed keys, looking each
 * one up on every call.
 */
package com.sysavio.neptune.configuration.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the environment settings that name the customer solution. Getters return null for keys the
 * map lacks.
 */
public class CustomerProductInfo implements ICustomerProductInfo
{
	private static final String CUSTOMER_SOLUTION_NAME_KEY = "customerSolutionName";
	private static final String CUSTOMER_SOLUTION_VERSION_KEY = "customerSolutionVersion";

	private Map<String, String> info = null;

	public CustomerProductInfo(Map<String, String> customerProductInfo)
	{
		// Keeps the caller's map itself, so later changes to it show in the getters; a null map
		// makes each getter throw NullPointerException.
		info = customerProductInfo;
	}

	public CustomerProductInfo()
	{
		// Both keys start as empty strings, so the getters return "" rather than null.
		info = new HashMap<>();
		info.put(CUSTOMER_SOLUTION_NAME_KEY, "");
		info.put(CUSTOMER_SOLUTION_VERSION_KEY, "");
	}

	public String getCustomerProductVersion()
	{
		return info.get(CUSTOMER_SOLUTION_VERSION_KEY);
	}

	public String getCustomerProductTitle()
	{
		return info.get(CUSTOMER_SOLUTION_NAME_KEY);
	}

}
