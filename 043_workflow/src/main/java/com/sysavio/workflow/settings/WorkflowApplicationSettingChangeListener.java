package com.sysavio.workflow.settings;

import com.sysavio.neptune.configuration.service.INeptuneSettingChangeListener;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Change notification class of the settings group com.sysavio.workflow.application: after a save of
 * that group the settings service calls it with the group's values, and it passes them to the
 * workflow listeners of that group. A failing listener is logged and does not keep the others from
 * their update.
 */
public class WorkflowApplicationSettingChangeListener implements INeptuneSettingChangeListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkflowApplicationSettingChangeListener.class);

    private static final String WORKFLOW_APPLICATION_PATH = "com.sysavio.workflow.application";

    private final List<ISettingUpdateListenter> listeners = Arrays.<ISettingUpdateListenter>asList(
            new ResourceSystemIdUpdateListener(), new RabbitMqSettingUpdateListener());

    @Override
    public void settingsChanged(Map<String, String> settings) {
        for (ISettingUpdateListenter listener : listeners) {
            if (WORKFLOW_APPLICATION_PATH.equals(listener.getPath())) {
                try {
                    listener.changed(settings);
                } catch (RuntimeException e) {
                    LOGGER.error("Setting update of " + listener.getClass().getSimpleName() + " failed", e);
                }
            }
        }
    }
}
