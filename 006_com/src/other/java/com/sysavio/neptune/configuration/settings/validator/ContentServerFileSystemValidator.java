/*
 * Validates a path setting by asking ContentServerClient's file manager whether the path exists.
 * It returns needValidPath when the path is empty or reported as missing, and canNotValidatePath
 * when the request fails.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.ericsson.cms.service.api.content.ContentServerClient;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ContentServerFileSystemValidator extends AbstractSettingValidator {
    private Logger logger = Logger.getLogger(ContentServerFileSystemValidator.class);

    /**
     * Created lazily on first use and then reused by this validator instance.
     */
    private ContentServerClient contentServerClient;

    @Override
    public ValidationResult validate(SettingDefinition setting, String value) {
        if (value == null || value.isEmpty()) {
            return getFailValidationResultWithLocalKey(setting, "needValidPath");
        }
        return validatePath(setting, value);
    }

    private ContentServerClient getContentServerClient() {
        if (this.contentServerClient == null) {
            this.contentServerClient = new ContentServerClient();
        }
        return this.contentServerClient;
    }

    private ValidationResult validatePath(SettingDefinition setting, String path) {
        Map<String, String> reqParams = new HashMap<String, String>();
        reqParams.put("Path", path);
        try {
            Map<String, String> response = getContentServerClient().invokeFileManager("010762", reqParams);
            // Only a FileExistence value equal to true, ignoring case, passes; a missing or
            // different value means the path is invalid.
            if ("true".equalsIgnoreCase(response.get("FileExistence"))) {
                return getSuccessValidationResult();
            }
            return getFailValidationResultWithLocalKey(setting, "needValidPath");

        } catch(Exception e) {
            // Any exception, including one caused by a null response, is logged and reported as
            // canNotValidatePath, which keeps failed requests apart from paths that do not exist.
            logger.error("Failed to request filemanager to validate the path: " + path, e);
            return getFailValidationResultWithLocalKey(setting, "canNotValidatePath");
        }
    }
}
