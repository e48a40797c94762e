/*
 * Loads a provider's generic entry definitions for five fixed type codes through a JPA named
 * query. It parses each row's JSON value into a map and groups the results as type code, then
 * definition id, then the parsed map. The returned map always holds all five type keys, and an
 * inner map stays empty when a type has no rows. Rows whose JSON cannot be parsed are logged and
 * skipped.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.GenericEntryDefinition;
import com.ericsson.cms.epgmgmt.service.IGenericEntryDefinitionManager;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericEntryDefinitionManager implements IGenericEntryDefinitionManager {
	/**
	 * These five codes are both the query's type filter and the outer keys of the result, so the
	 * two sets must stay identical.
	 */
	public static final String SCHEDULE_FLAG_TYPE = "sf";
	public static final String SCHEDULE_VALUE_TYPE = "sv";
	public static final String PROGRAM_FLAG_TYPE = "pf";
	public static final String PROGRAM_VALUE_TYPE = "pv";
	public static final String PROGRAM_CATEGORY_TYPE = "c";

	/**
	 * These names must match the named parameters declared in
	 * GenericEntryDefinition.findAllByTypes.
	 */
	private static final String PROVIDER_ID = "PROVIDER_ID";
	private static final String Definition_Type_List = "Definition_Type_List";

	private static final Logger logger = LoggerFactory.getLogger(GenericEntryDefinitionManager.class);
	private static final ObjectMapper objectMapper = new ObjectMapper();

	@PersistenceContext(unitName = "epgmanagerjpaunit")
	private EntityManager entityManager;

	@Override
	public Map<String, Map<String, Map<String, String>>> getDefinitionMap(String providerId) {
		// All five inner maps are created up front so callers can look up any type without a null
		// check.
		Map<String, Map<String, Map<String, String>>> definitionMap = new HashMap<String, Map<String, Map<String, String>>>();
		
		Map<String, Map<String, String>> scheduleFlagMap = new HashMap<String,Map<String, String>>();
		Map<String, Map<String, String>> scheduleValueMap = new HashMap<String,Map<String, String>>();
		
		Map<String, Map<String, String>> programFlagMap = new HashMap<String,Map<String, String>>();
		Map<String, Map<String, String>> programValueMap = new HashMap<String,Map<String, String>>();
		Map<String, Map<String, String>> programCategoryMap = new HashMap<String,Map<String, String>>();
		
		definitionMap.put(SCHEDULE_FLAG_TYPE, scheduleFlagMap);
		definitionMap.put(SCHEDULE_VALUE_TYPE, scheduleValueMap);
		definitionMap.put(PROGRAM_FLAG_TYPE, programFlagMap);
		definitionMap.put(PROGRAM_VALUE_TYPE, programValueMap);
		definitionMap.put(PROGRAM_CATEGORY_TYPE, programCategoryMap);
		
		Query query = entityManager.createNamedQuery("GenericEntryDefinition.findAllByTypes");
		// A providerId that is null or not numeric makes Long.valueOf throw NumberFormatException
		// before the query runs.
		query.setParameter(PROVIDER_ID, Long.valueOf(providerId));

		List<String> types = new ArrayList<String>();
		types.add(SCHEDULE_FLAG_TYPE);
		types.add(SCHEDULE_VALUE_TYPE);
		types.add(PROGRAM_FLAG_TYPE);
		types.add(PROGRAM_VALUE_TYPE);
		types.add(PROGRAM_CATEGORY_TYPE);
		
		query.setParameter(Definition_Type_List, types);

		@SuppressWarnings("unchecked")
		List<GenericEntryDefinition> results = query.getResultList();
		logger.debug("GenericEntryDefinition List:%s" + results);
		
		// With no rows, the pre-filled map is returned with five empty inner maps.
		if (results == null || results.isEmpty()) {
			return definitionMap;
		} else {		
			// parse each definition value into the map of its definition type
			results.forEach(x -> {
				@SuppressWarnings("unchecked")
				Map<String, String> obj = null;
				
				try {
					// The cast is unchecked, so values keep whatever types Jackson produces; for
					// example, {"a":1} maps "a" to an Integer.
					obj = (Map<String, String>) objectMapper.readValue(x.getDefinitionValue(), Map.class);
				} catch (JsonProcessingException e) {
					logger.info("unsupported conversion to Map<String, String> Json:{}, resaon:", x.getDefinitionValue(), e);
					// This return leaves only the current lambda call, so the bad row is skipped
					// and the remaining rows are still processed.
					return;
				}
				
				// A repeated definition id within one type overwrites the earlier entry, and a
				// type code outside the five gives a null inner map and a NullPointerException.
				definitionMap.get(x.getDefinitionId().getDefinitionType()).put(x.getDefinitionId().getDefinitionId(), obj);
			});
		}

		return definitionMap;
	}
}
