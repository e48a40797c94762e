/*
 * Declares localized, parameterized texts for the paging and file upload widgets and for
 * redundancy status. GWT's Messages binding supplies each method and fills its arguments into the
 * matching template.
 */
package com.sysavio.neptune.widgettoolkit.client.i18n;

import com.google.gwt.i18n.client.Messages;

public interface NeptuneWidgetMessages extends Messages {

	/**
	 * The page arrives as a number, while the total is passed as text that is already formatted.
	 */
	String pageOfTotal(int page, String total);

	String currentPage(int page);

	String fileuploadProgressSummary(String uploadedSize, String totalSize);
	
	String fileuploadRetry(int retryTimes, int maxNumberOfRetry);
	
	String fileuploadProgressPaused(String uploadedSize);
	
	String fileuploadProgressFileName(String fileName);
	
	String fileuploadProgressFileType(String mediaType);
	
	String fileuploadProgressFileSize(String size);

	String fileuploadStatus(String status);
	
	String fileuploadErrorMessage(String errMsg);
	
	String fileuploadSpeed(String speedInKb);
	
	String fileuploadMaxFileSize(String maxFileSize);

	String redundancyStatusActive();

	String redundancyStatusInactive();

	String redundancyStatusFailed();

}
