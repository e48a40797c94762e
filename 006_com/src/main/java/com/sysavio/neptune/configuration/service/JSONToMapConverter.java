/*
 * Flattens a Jackson JSON tree into a map from setting paths to text values, using the same path
 * form that SettingToJSONConverter reads. Object keys are joined with dots and array elements get
 * an [index] suffix, so {"a":{"b":[{"c":1}]}} yields "a.b[0].c" mapped to "1".
 */
package com.sysavio.neptune.configuration.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONToMapConverter {

    private static final String ARRAY_CLOSE = "]";
    private static final String ARRAY_OPEN = "[";
    private static final String SETTING_PATH_SEPARATOR = ".";
    /**
     * Filled by convert(); calling convert() again adds to the same map and returns it.
     */
    private Map<String, String> values;
    private JsonNode jsonRoot;

    public JSONToMapConverter(JsonNode root) {
        this.jsonRoot = root;
        values = new HashMap<String, String>();
    }

    public Map<String, String> convert() {
        convert(null, jsonRoot);
        return values;
    }

    protected void convert(String parentPath, JsonNode parent) {

        // Leaves are stored through asText(), so numbers and booleans keep their text form;
        // a JSON null stays null.
        if (parent.isObject() == false && parent.isArray() == false) {
            // A scalar root has no path and is dropped.
            if (parentPath != null) {
                values.put(parentPath, parent.isNull() ? null : parent.asText());
            }
        } else {
            // fields() yields nothing for an array node, so an array at the root or directly
            // inside another array adds no entries; arrays are expanded only as the value of an
            // object key.
            Iterator<Map.Entry<String, JsonNode>> iterator = parent.fields();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonNode> entry = iterator.next();
                String currentPath = parentPath;
                if (currentPath == null) {
                    currentPath = entry.getKey();
                } else {
                    currentPath += SETTING_PATH_SEPARATOR + entry.getKey();
                }

                if (entry.getValue().isArray()) {
                    ArrayNode array = (ArrayNode) entry.getValue();
                    for (int i = 0; i < array.size(); i++) {
                        convert(currentPath + ARRAY_OPEN + i + ARRAY_CLOSE, array.get(i));
                    }
                } else {
                    convert(currentPath, entry.getValue());
                }
            }
        }
    }
}
