/*
 * Serves the prepack solution name and version from a string map by two fixed keys, reading the
 * map afresh on each getter call.
 */
package com.sysavio.neptune.configuration.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the prepack solution name and version. Getters return null for keys the map lacks.
 */
public class PrepackInfo implements IPrepackInfo
{
	private static final String PREPACK_SOLUTION_NAME_KEY = "prepackSolutionName";
	private static final String PREPACK_SOLUTION_VERSION_KEY = "prepackSolutionVersion";

	private Map<String, String> info = null;

	public PrepackInfo(Map<String, String> prepackInfo)
	{
		// Stores the given map itself, not a copy; a null map makes each getter throw
		// NullPointerException.
		info = prepackInfo;
	}

	public PrepackInfo()
	{
		// With both keys set to empty strings, the getters return "" rather than null.
		info = new HashMap<>();
		info.put(PREPACK_SOLUTION_NAME_KEY, "");
		info.put(PREPACK_SOLUTION_VERSION_KEY, "");
	}

	public String getPrepackVersion()
	{
		return info.get(PREPACK_SOLUTION_VERSION_KEY);
	}

	public String getPrepackTitle()
	{
		return info.get(PREPACK_SOLUTION_NAME_KEY);
	}

}
