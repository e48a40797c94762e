/*
 * Declares fixed localized strings for paging controls, dialog buttons, and file upload states and
 * errors. Because the interface extends ConstantsWithLookup, each text can also be fetched at
 * runtime by its method name given as a string.
 */
package com.sysavio.neptune.widgettoolkit.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface NeptuneWidgetConstants extends ConstantsWithLookup {

	String validPageNumberMessage();

	String rowsPerPage();
	
	String goToPage();
	
	String recordsLabel();

	String buttonOk();
	
	String buttonClose();

	String buttonUpload();
	
	String buttonPause();
	
	String buttonResume();

	String buttonCancel();

	String fileupload();
	
	String fileuploadProgressUploadStart();
	
	String fileuploadComplete();
	
	String fileuploadError();
	
	String fileuploadCancelled();
	
	String fileuploadWarningOneFileAtATime();
	
	String fileuploadDialogPrompt();

	// error messages
	String fileuploadErrorNotAuthorized();
	
	String fileuploadErrorCreatingUploadSession();
	
	String fileuploadErrorInvalidRange();
	
	String fileuploadError429();
	
	String fileuploadError404();
	
}
