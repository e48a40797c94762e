/*
 * Contract that turns a definition-types string into a three-level nested map of strings.
 */
package com.ericsson.cms.epgmgmt.service;

import java.util.Map;

public interface IGenericEntryDefinitionManager {
    public Map<String, Map<String, Map<String, String>>> getDefinitionMap(String definitionTypes);
}
