package com.sysavio.workflow.util.resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Keeps the resource system ids that the workflow treats as internal resource types.
 */
public class InternalResourceService {
    private volatile List<String> resourceTypes = Collections.emptyList();

    /**
     * Replaces the resource types with the comma-separated ids given.
     */
    public void resetResourceTypes(String resourceTypeIds) {
        List<String> types = new ArrayList<String>();
        for (String id : StringUtils.split(StringUtils.defaultString(resourceTypeIds), ',')) {
            if (StringUtils.isNotBlank(id)) {
                types.add(id.trim());
            }
        }
        resourceTypes = Collections.unmodifiableList(types);
    }
}
