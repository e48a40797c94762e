/*
 * Reacts to setting changes under the workflow application path by passing the resource system id
 * string to InternalResourceService.resetResourceTypes. The update is skipped when the value is
 * missing.
 */
package com.sysavio.workflow.settings;

import com.sysavio.neptune.actionItems.cache.ServiceRegistry;
import com.sysavio.workflow.util.resource.InternalResourceService;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceSystemIdUpdateListener implements ISettingUpdateListenter {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceSystemIdUpdateListener.class);

    private static final String WORKFLOW_APPLICATION_PATH = "com.sysavio.workflow.application";
    private static final String RESOURCE_TYPE_IDS = "com.sysavio.workflow.resource.systemids";

    @Override
    public String getPath() {
        return WORKFLOW_APPLICATION_PATH;
    }

    @Override
    public void changed(Map<String, String> setting) {
        // The service is fetched before the value is checked, so the lookup happens even when the
        // update is then skipped.
        InternalResourceService service = (InternalResourceService) ServiceRegistry.getDefault().lookup(
                InternalResourceService.class);
        String resourceTypeIds = setting.get(RESOURCE_TYPE_IDS);
        // isEmpty is true for both null and "", so a missing key only logs a warning and keeps the
        // previous types. A whitespace-only value still goes through.
        if (StringUtils.isEmpty(resourceTypeIds)) {
            LOGGER.warn("Get resource type ids config failed, the RESOURCE_TYPE_IDS = {}", resourceTypeIds);
            return;
        }
        LOGGER.debug("Update RESOURCE_TYPE_IDS config {}", resourceTypeIds);
        service.resetResourceTypes(resourceTypeIds);
    }
}
