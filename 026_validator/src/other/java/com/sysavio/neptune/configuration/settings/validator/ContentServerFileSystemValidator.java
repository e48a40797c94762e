/*
 * Checks that a setting value names an existing path: null or empty values fail at once, blob
 * paths of two named settings pass without a remote call, and any other path is sent to the
 * content server filemanager, which reports whether it exists. The client is created lazily on
 * first use.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.mirovio.cms.service.api.content.ContentServerClient;
import com.mirovio.neptune.common.util.BlobContentUtility;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ContentServerFileSystemValidator extends AbstractSettingValidator {

    /**
     * Matched exactly against setting.getName(), so names are case-sensitive.
     */
    private static final List<String> settingsToSkipCloudPathValidation = Arrays.asList("uploadedAssets", "derivedAssets");

	private Logger                  logger                      = Logger.getLogger(ContentServerFileSystemValidator.class);

	protected ContentServerClient   contentServerClient;

	@Override
	public ValidationResult validate(SettingDefinition setting, String value) {
		if (value == null || value.isEmpty()) {
			return getFailValidationResultWithLocalKey(setting, "needValidPath");
		}

		return validatePath(setting, value);
	}

    private ContentServerClient getContentServerClient() {
        // Created once and then reused; a client already assigned to the protected field is used
        // instead.
        if (contentServerClient == null) {
            contentServerClient = new ContentServerClient();
        }
            
        return contentServerClient;
    }
    
	private ValidationResult validatePath(SettingDefinition setting, String path) {
	    // blob paths of these settings are accepted without asking the filemanager
	    if (settingsToSkipCloudPathValidation.contains(setting.getName()) && BlobContentUtility.isBlob(path)) {
	        return getSuccessValidationResult();
	    }
	    
		Map<String, String> reqParams = new HashMap<>();
		reqParams.put("Path", path);
		try {
			Map<String, String> response = getContentServerClient().invokeFileManager("010762", reqParams);

			// A missing FileExistence key gives null, which fails with needValidPath.
			if ("true".equalsIgnoreCase(response.get("FileExistence"))) {
				return getSuccessValidationResult();
			} else {
				return getFailValidationResultWithLocalKey(setting, "needValidPath");
			}
		} catch (Exception e) {
			// Any failure during the call gives canNotValidatePath, so an unreachable filemanager
			// is reported apart from a missing path.
			logger.error("Failed to request filemanager to validate the path: " + path, e);
			return getFailValidationResultWithLocalKey(setting, "canNotValidatePath");
		}
	}
}
