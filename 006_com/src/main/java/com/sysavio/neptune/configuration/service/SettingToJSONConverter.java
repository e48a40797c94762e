/*
 * Rebuilds the JSON form of a setting group from a flat map whose keys are paths such as
 * "a.b[1].c" and whose values are strings. The constructor first scans every key to find how many
 * elements each indexed path needs. convert then walks the group's SettingDefinition tree: plain
 * settings become string fields, complex settings become nested objects, and repeatable complex
 * settings below the top level become arrays sized by that scan.
 */
package com.sysavio.neptune.configuration.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sysavio.neptune.configuration.settings.entity.ComplexSetting;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.SettingGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingToJSONConverter {

    private static final String ARRAY_CLOSE = "]";
    private static final String ARRAY_OPEN = "[";
    private static final String SETTING_PATH_SEPARATOR = ".";
    private SettingGroup group;
    private ObjectMapper mapper;
    private Map<String, String> settingsValues;
    private Map<String, Integer> arrayLength;

    /**
     * values must not be null, since the constructor iterates its keys at once.
     */
    public SettingToJSONConverter(SettingGroup group, Map<String, String> values) {
        this.group = group;
        this.settingsValues = values;
        this.mapper = new ObjectMapper();
        buildComplexSettingArrayLength();
    }

    public ObjectNode convert() {

        ObjectNode root = mapper.createObjectNode();
        // A null group yields an empty object.
        if (group != null) {
            root = convert(null, group.getSettings());
        }

        return root;
    }

    /**
     * A path never seen in the keys is recorded with length 0, so its array comes out empty.
     */
    protected int getComplexSettingArrayLength(String path) {
        Integer length = arrayLength.get(path);
        if (length == null) {
            length = 0;
            arrayLength.put(path, length);
        }

        return arrayLength.get(path);
    }

    /**
     * Each [ in a key gives the path before it and the index inside it, and the recorded length is
     * the largest index plus one: "x.y[2].z[0].w" records "x.y" as 3 and "x.y[2].z" as 1. Every [
     * needs a later ], or substring gets an end of -1 and throws.
     */
    protected void buildComplexSettingArrayLength() {

        arrayLength = new HashMap<String, Integer>();

        for (String key : settingsValues.keySet()) {
            int i = key.indexOf(ARRAY_OPEN, 0);
            while (i != -1) {
                //found referring to an array entry
                String varPath = key.substring(0, i);
                Integer length = arrayLength.get(varPath);
                if (length == null) {
                    length = 0;
                    arrayLength.put(varPath, length);
                }

                // An empty [] adds no entry (ComplexSettingValidator reports it); other text
                // between the brackets must be an integer, or Integer.parseInt throws.
                String arrayIndexStr = key.substring(i + 1, key.indexOf(ARRAY_CLOSE, i));
                if (!arrayIndexStr.isEmpty()) {
                    int arraySize = Integer.parseInt(arrayIndexStr) + 1;
                    if (arraySize > length) {
                        arrayLength.put(varPath, arraySize);
                    }
                }

                i = key.indexOf(ARRAY_OPEN, i + 1);
            }
        }
    }

    protected ObjectNode convert(String parent, List<SettingDefinition> settings) {
        ObjectNode node = mapper.createObjectNode();

        for (SettingDefinition def : settings) {

            String settingFullPath = def.getName();
            if (parent != null) {
                settingFullPath = parent + SETTING_PATH_SEPARATOR + def.getName();
            }

            if (def instanceof ComplexSetting) {
                ComplexSetting complex = (ComplexSetting) def;
                // Top-level complex settings and those with max 1 become a single object. A null
                // max or one above 1 makes an array, so with "x.y" at length 3 the elements are
                // built under "x.y[0]", "x.y[1]" and "x.y[2]".
                if (parent != null && (complex.getMax() == null || complex.getMax() > 1)) {
                    int arrayLength = getComplexSettingArrayLength(settingFullPath);
                    ArrayNode array = mapper.createArrayNode();
                    for (int i = 0; i < arrayLength; i++) {
                        String currentPath = settingFullPath + ARRAY_OPEN + i + ARRAY_CLOSE;
                        array.add(convert(currentPath, complex.getSettings()));
                    }

                    node.set(def.getName(), array);
                } else {
                    node.set(def.getName(), convert(settingFullPath, complex.getSettings()));
                }
            } else {
                // A path missing from the map gives null, which ObjectNode.put stores as JSON
                // null.
                node.put(def.getName(), settingsValues.get(settingFullPath));
            }

        }
        return node;
    }

}
