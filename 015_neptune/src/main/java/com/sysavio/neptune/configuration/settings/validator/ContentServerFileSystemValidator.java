/*
 * Checks that a path setting exists by asking the content server's file manager, and retries when
 * the request fails. An empty value fails at once. A blob value for one of four named asset
 * settings passes without any server call. Any other value is sent under "Path" and passes only
 * when the reply's "FileExistence" is "true", ignoring case.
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

/**
 * This class provides a basic implementation of a file system path validator
 * which checks for the provided path on the file system of the content server.
 *
 */
public class ContentServerFileSystemValidator extends AbstractSettingValidator {

	private final Logger logger = Logger.getLogger(ContentServerFileSystemValidator.class);
	private static final List<String> settingsToSkipCloudPathValidation = Arrays.asList("uploadedAssets", "derivedAssets", "unmappedAssets", "mappedAssets");

	protected ContentServerClient contentServerClient;
	/**
	 * Shared by all instances: up to 10 retries after the first try, so at most 11 requests and
	 * about 300 seconds of waiting.
	 */
	protected static int tryMaxAttempt = 10;
	protected static int tryInterval = 30;

	@Override
	public ValidationResult validate(SettingDefinition setting, String value) {

		if (value == null || value.isEmpty()) {
			return getFailValidationResultWithLocalKey(setting, "needValidPath");
		}

		// Both checks must hold, so a non-blob value for these settings is still checked on the
		// server.
		if (settingsToSkipCloudPathValidation.contains(setting.getName()) && BlobContentUtility.isBlob(value)) {
			return getSuccessValidationResult();
		}

		return  validatePath(setting, value);
	}

	private ValidationResult validatePath(SettingDefinition setting, String path) {
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("Path", path);
		return checkPathExistenceWithRetry(setting, reqParams, 0);
	}

	/**
	 * Checks path existence, retrying after a wait when the request to the content server fails.
	 */
	private ValidationResult checkPathExistenceWithRetry(SettingDefinition setting, Map<String, String> params, int attempt) {
		try {
			Map<String, String> response = checkPathExistence(params);
			// A missing key yields null, which fails the match and gives "needValidPath".
			if ("true".equalsIgnoreCase(response.get("FileExistence"))) {
				return getSuccessValidationResult();
			}
			return getFailValidationResultWithLocalKey(setting, "needValidPath");
		} catch (RequestException e) {
			// The attempt count starts at 0 and retries are logged as attempts 1 to 10; the 11th
			// failure falls through to the error result.
			if (attempt < tryMaxAttempt) {
				attempt++;
				try {
					TimeUnit.SECONDS.sleep(tryInterval);
				} catch (InterruptedException interruptedException) {
					// With the interrupt flag set, later sleeps throw at once, so any remaining
					// retries run without waiting.
					Thread.currentThread().interrupt();
				}
				logger.warn("File path check throw exception, to retry, attempt=" + attempt);
				return checkPathExistenceWithRetry(setting, params, attempt);
			} else {
				logger.error("Exceeded the maximum number of retries.");
			}

			logger.error("Failed to request Filemanager to validate the path: " + params.get("Path"), e);
			// This key marks an unreachable server, which is distinct from a path that does not
			// exist.
			return getFailValidationResultWithLocalKey(setting, "canNotValidatePath");
		}
	}

	protected Map<String, String> checkPathExistence(Map<String, String> params) {
		return getContentServerClient().invokeFileManager("010762", params);
	}

	private ContentServerClient getContentServerClient() {
		if (contentServerClient == null) {
			contentServerClient = new ContentServerClient();
		}
		return contentServerClient;
	}
}
