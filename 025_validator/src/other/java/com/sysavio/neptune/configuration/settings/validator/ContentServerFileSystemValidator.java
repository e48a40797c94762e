/*
 * Validates a path setting by asking a content server's file manager whether the path exists,
 * retrying when the request fails. validate rejects empty values and lets blob values through for
 * two named settings. Any other value goes to checkPathExistenceWithRetry, which sends it as the
 * "Path" parameter. On RequestException it sleeps, then calls itself again until the attempt cap,
 * and finally reports that the path could not be validated.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.mirovio.cms.service.api.content.ContentServerClient;
import com.mirovio.neptune.common.http.exception.RequestException;
import com.mirovio.neptune.common.util.BlobContentUtility;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ContentServerFileSystemValidator extends AbstractSettingValidator  {
    private final Logger logger = Logger.getLogger(ContentServerFileSystemValidator.class);
    /**
     * For these setting names a blob value skips the remote check; non-blob values are still
     * checked.
     */
    private static final List<String> settingsToSkipCloudPathValidation = Arrays.asList("uploadedAssets", "derivedAssets");
    protected ContentServerClient contentServerClient;
    /**
     * Shared by all instances. Attempts start at 0, so up to 10 retries follow the first call: 11
     * requests and up to 300 seconds of sleep in the worst case.
     */
    protected static int tryMaxAttempt = 10;
    protected static int tryInterval = 30;

    @Override
    public ValidationResult validate(final SettingDefinition setting, final String value) {
        if (value == null || value.isEmpty()) {
            return getFailValidationResultWithLocalKey(setting, "needValidPath");
        }
        if (settingsToSkipCloudPathValidation.contains(setting.getName()) && BlobContentUtility.isBlob(value)) {
            return getSuccessValidationResult();
        }
        return validatePath(setting, value);
    }

    private ValidationResult validatePath(final SettingDefinition setting, final String path) {
        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("Path", path);
        return checkPathExistenceWithRetry(setting, reqParams, 0);
    }

    private ValidationResult checkPathExistenceWithRetry(final SettingDefinition setting, final Map<String, String> reqParams, final int attempt) {
        try {
            final Map<String, String> response = checkPathExistence(reqParams);
            // Only a "true" FileExistence entry, in any case, passes; a missing entry or any other
            // value fails as an invalid path.
            if ("true".equalsIgnoreCase(response.get("FileExistence"))) {
                return getSuccessValidationResult();
            }
            return getFailValidationResultWithLocalKey(setting, "needValidPath");
        } catch (final RequestException e) {
            int currentAttempt = attempt;
            if (currentAttempt < tryMaxAttempt) {
                currentAttempt++;
                try {
                    TimeUnit.SECONDS.sleep(tryInterval);
                } catch (InterruptedException interruptedException) {
                    // With the flag restored, later sleeps throw at once, so the remaining retries
                    // run without waiting.
                    Thread.currentThread().interrupt();
                }
                logger.warn("File path check throw exception, to retry, attempt=" + currentAttempt);
                return checkPathExistenceWithRetry(setting, reqParams, currentAttempt);
            } else {
                logger.error("Exceeded the maximum number of retries.");
                logger.error("Failed to request Filemanager to validate the path: " + reqParams.get("Path"), e);
                return getFailValidationResultWithLocalKey(setting, "canNotValidatePath");
            }
        }
    }

    /**
     * Protected so a subclass can replace the remote call.
     */
    protected Map<String, String> checkPathExistence(Map<String, String> reqParams) {
        return getContentServerClient().invokeFileManager("010762", reqParams);
    }

    private ContentServerClient getContentServerClient() {
        // Created on first use unless the protected field was already set.
        if (contentServerClient == null) {
            contentServerClient = new ContentServerClient();
        }
        return contentServerClient;
    }

}
