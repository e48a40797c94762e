/*
 * Declares the localized widget texts, such as button captions, paging labels, file upload
 * progress and error texts, date picker labels and menu messages, as a GWT ConstantsWithLookup
 * interface. GWT generates the implementation at compile time from matching properties files.
 * Because it is the lookup variant, callers can also fetch any of these constants by its method
 * name given as a string, not only by calling the method.
 */
package com.sysavio.neptune.widgettoolkit.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface NeptuneWidgetConstants extends ConstantsWithLookup {

    /**
     * Buttons
     **/
    String buttonClose();

    String buttonUpload();

    String buttonPause();

    String buttonResume();

    String cancelButton();

    String createButton();

    String deleteButton();

    String rowsPerPage();

    String goToPage();

    String recordsLabel();

    String OkButton();

    String validPageNumberMessage();

    /**
     * File Upload
     */
    String fileupload();

    String fileuploadError404();

    String fileuploadProgressUploadStart();

    String fileuploadComplete();

    String fileuploadError();

    String fileuploadErrorNotAuthorized();

    String fileuploadErrorCreatingUploadSession();

    String fileuploadError429();

    String fileuploadCancelled();

    String fileuploadErrorInvalidRange();

    String fileuploadWarningOneFileAtATime();

    String fileuploadDialogPrompt();

    /**
     * Date picker Months and Week dropdown label
     */
    String datePickerMonths();

    String datePickerWeekdays();

    /**
     * Menu
     */
    String loading();

    String invalidURL();
}
