/*
 * A modal dialog that lets the user choose one file, either by clicking a drop zone that opens a
 * hidden file input or by dropping a file on it, and then uploads it through a FileUploader.
 * processFile checks the file's size, replaces the drop zone with a progress and info panel, and
 * calls startUpload. startUpload builds the uploader from the popup's settings, so the setters
 * only take effect if called before a file is chosen. The uploader reports back through callback
 * methods that switch which buttons are visible, restyle the progress bar, update the status,
 * speed and error labels, and pass success, failure or cancellation on to an optional
 * FileUploadCallback.
 */
package com.sysavio.neptune.widgettoolkit.client.file;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.DataTransfer;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.InputElement;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DragEnterEvent;
import com.google.gwt.event.dom.client.DragEnterHandler;
import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragLeaveHandler;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DragOverHandler;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.event.dom.client.DropHandler;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.gwtext.client.widgets.ProgressBar;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetConstants;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetMessages;
import com.sysavio.neptune.widgettoolkit.client.util.FormatUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * Dialog popup for uploading a single file, selected by drag-n-drop or by clicking the drop zone.
 *
 */
public class FileUploadPopup extends DialogBox {

    /**
     * Status keys passed to updateStatus; getUploadStatus turns them into display words, matching
     * without regard to case.
     */
    private static final String STATUS_ERROR = "error";
    private static final String STATUS_CANCELLED = "cancelled";
    private static final String STATUS_CANCEL = "cancel";
    private static final String STATUS_RESUME = "resume";
    private static final String STATUS_PAUSE = "pause";
    private static final String STATUS_PAUSED = "paused";
    private static final String STATUS_COMPLETE = "complete";
    private static final String STATUS_PROGRESS = "progress";
    /**
     * Progress bar classes; updateProgressBarStyle removes all five before adding one, so the bar
     * carries at most one of them at a time.
     */
    private static final String STYLE_PROGRESS_INPROGRESS = "progress-inprogress";
    private static final String STYLE_PROGRESS_COMPLETE = "progress-complete";
    private static final String STYLE_PROGRESS_FAILED = "progress-failed";
    private static final String STYLE_PROGRESS_CANCELLED = "progress-cancelled";
    private static final String STYLE_PROGRESS_PAUSED = "progress-paused";
    private static final String SYTLE_FILEUPLOAD_INFO_CONTAINER = "file-upload-info-container";
    private static final String STYLE_FILE_UPLOAD_POPUP = "file-upload-popup";
    private static final String STYLE_FILE_UPLOAD_CONTAINER = "file-upload-container";
    private static final String STYLE_FILE_UPLOAD_PROGRESSBAR = "file-upload-progressbar";
    /**
     * Hover class added on drag enter, and removed on drop or when the drag leaves the zone
     * element itself.
     */
    private static final String STYLE_DROPZONE = "file-dropzone";
    private static final String STYLE_DROPZONE_HOVER = "file-dropzone-hover";

    /**
     * Localized constants and messages obtained through GWT deferred binding; all user-facing text
     * except getUploadStatus's words comes from these.
     */
    private static final NeptuneWidgetConstants CONSTANTS = GWT.create(NeptuneWidgetConstants.class);
    private static final NeptuneWidgetMessages MESSAGES = GWT.create(NeptuneWidgetMessages.class);

    /* dropzone panel for drag-n-drop */
    private FocusPanel dropZone;
    /* progress bar */
    private ProgressBar progressBar;
    /* form element for file upload */
    private FileUpload fileInput;
    /* main container */
    private VerticalPanel mainPanel;

    /* action buttons */
    private ButtonWidget pauseButton;
    private ButtonWidget resumeButton;
    private ButtonWidget cancelButton;
    private ButtonWidget okButton;
    private HorizontalContainer buttonPanel;
    /**
     * These three labels are created in init but are only attached to the layout by processFile.
     */
    private LabelWidget statusLabel;
    private LabelWidget speedLabel;
    private LabelWidget errorMessage;

    /* file uploader */
    private FileUploader fileUploader;

    /* file to be uploaded */
    private File file;

    /**
     * Passed unchanged to the FileUploader in startUpload.
     */
    private String providerId;
    private String titleId;
    private String assetId;
    private String accessToken;
    /**
     * May be null when the two-argument constructor is used, so every callback call is guarded by
     * a null check.
     */
    private FileUploadCallback callback;

    /**
     * Handed to the uploader as setRetries and setInterval; the uploader's getRetries() value also
     * supplies the total shown in retry status text.
     */
    private int retryAttempts = 3;
    private int retryInterval = 5000;

    // 10.7 GB
    private double fileSizeLimit = 10737418240.00;
    // Default file upload servlet mapping.
    private String uploadUrl = "/fileuploader/upload";

    /**
     * Passes false to DialogBox, so the popup does not auto-hide on outside clicks, then builds
     * the whole widget tree at once through init.
     */
    public FileUploadPopup(String providerId, String accessToken, FileUploadCallback callback) {
        super(false);

        this.providerId = providerId;
        this.accessToken = accessToken;
        this.callback = callback;

        init();
    }

    public FileUploadPopup(String providerId, String accessToken) {
        this(providerId, accessToken, null);
    }

    /**
     * Each setter returns this so calls can be chained; the values are only read when startUpload
     * creates the uploader.
     */
    public FileUploadPopup setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
        return this;
    }

    public FileUploadPopup setTitleId(String titleId) {
        this.titleId = titleId;
        return this;
    }

    public FileUploadPopup setAssetId(String assetId) {
        this.assetId = assetId;
        return this;
    }

    public FileUploadPopup setRetryAttempts(int retryAttempts) {
        this.retryAttempts = retryAttempts;
        return this;
    }

    public FileUploadPopup setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
        return this;
    }

    /**
     * processFile compares the file's byte size against this limit with a strict greater-than
     * test, so a file exactly at the limit is accepted.
     */
    public FileUploadPopup setFileSizeLimit(double fileSizeLimit) {
        this.fileSizeLimit = fileSizeLimit;
        return this;
    }

    private void init() {

        // Modal with a glass overlay, so the page behind cannot be used until the popup is hidden.
        setModal(true);
        setGlassEnabled(true);
        setText(CONSTANTS.fileupload());

        // create form components
        fileInput = new FileUpload();
        // The native file input stays invisible; the drop zone's click handler forwards clicks to
        // it to open the browser's file chooser.
        fileInput.setVisible(false);
        fileInput.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // Casts the input element to FileInput to read its file list; only the first file
                // is used, even if several are selected.
                FileInput files = fileInput.getElement().cast();
                if (files != null && files.getFiles() != null && files.getFiles().length() > 0) {
                    processFile(files.getFiles().get(0).cast());
                }

            }
        });

        // create dropzone for drag-n-drop
        dropZone = createDropZone();

        // create main panel
        mainPanel = new VerticalPanel();
        // Starts holding only the drop zone; processFile later removes the drop zone and adds the
        // upload info panel here.
        mainPanel.addStyleName(STYLE_FILE_UPLOAD_CONTAINER);
        mainPanel.add(dropZone);

        // create buttons
        buttonPanel = createButtons();

        // layout
        DockPanel dock = new DockPanel();
        dock.setSpacing(4);

        dock.add(mainPanel, DockPanel.NORTH);
        dock.add(buttonPanel, DockPanel.SOUTH);
        dock.setCellHorizontalAlignment(buttonPanel, DockPanel.ALIGN_CENTER);
        // The hidden input is docked so that it stays in the DOM, where the programmatic click can
        // reach it.
        dock.add(fileInput, DockPanel.SOUTH);

        dock.addStyleName(STYLE_FILE_UPLOAD_POPUP);
        setWidget(dock);

        statusLabel = new LabelWidget("");
        speedLabel = new LabelWidget("");
        errorMessage = new LabelWidget("");
        // Stays hidden until updateErrorMessage receives a non-blank message.
        errorMessage.setVisible(false);
    }

    /**
     * Ok, Pause and Resume start hidden and Cancel starts visible; the uploader callbacks then
     * switch visibility as the upload moves between states.
     */
    private HorizontalContainer createButtons() {

        HorizontalContainer hc = new HorizontalContainer();
        hc.setSpacing(5);
        okButton = new ButtonWidget(CONSTANTS.buttonOk());
        okButton.setStyleName("ebBtn");
        okButton.addStyleName("ebBtn_color_green");
        okButton.setVisible(false);
        okButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                FileUploadPopup.this.hide();
            }
        });

        pauseButton = new ButtonWidget(CONSTANTS.buttonPause());
        pauseButton.setStyleName("ebBtn");
        pauseButton.addStyleName("ebBtn_color_green");

        pauseButton.setVisible(false);
        pauseButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                pauseUpload();
            }
        });

        resumeButton = new ButtonWidget(CONSTANTS.buttonResume());
        resumeButton.setStyleName("ebBtn");
        resumeButton.addStyleName("ebBtn_color_green");
        resumeButton.setVisible(false);
        resumeButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                resumeUpload();

            }
        });

        cancelButton = new ButtonWidget(CONSTANTS.buttonCancel());
        cancelButton.setStyleName("ebBtn");
        cancelButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // While an upload is running, Cancel asks the uploader to cancel, and the popup
                // closes later in onCancelSent; before a file is chosen, or once no upload is
                // running, Cancel just closes the popup.
                if (fileUploader != null && fileUploader.isStarted())
                    cancelUpload();
                else
                    FileUploadPopup.this.hide();
            }
        });

        hc.add(okButton);
        hc.add(pauseButton);
        hc.add(resumeButton);
        hc.add(cancelButton);

        return hc;
    }

    private ProgressBar createProgressBar() {
        ProgressBar pb = new ProgressBar();
        pb.addStyleName(STYLE_FILE_UPLOAD_PROGRESSBAR);
        return pb;
    }

    /**
     * Builds the clickable and droppable area; the drag handlers call preventDefault so the
     * browser treats the zone as a drop target instead of opening the dropped file itself.
     */
    private FocusPanel createDropZone() {
        final FocusPanel fp = new FocusPanel();
        fp.addStyleName(STYLE_DROPZONE);
        fp.setWidget(createDropZoneLabel());
        fp.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                ((InputElement) fileInput.getElement().cast()).click();
            }
        });

        fp.addDragLeaveHandler(new DragLeaveHandler() {
            @Override
            public void onDragLeave(DragLeaveEvent event) {
                // Disable hover style only when leaving the dropZone.
                // Inner elements make DragLeave event going off, and that makes
                // this event handler to be executed.
                EventTarget target = event.getNativeEvent().getEventTarget();
                // Drag leave also fires when the pointer moves across child elements; checking the
                // target against the zone's own element keeps the hover style from flickering off
                // early.
                if (target != null && target.equals(fp.getElement())) {
                    fp.removeStyleName(STYLE_DROPZONE_HOVER);
                }
                event.preventDefault();
                event.stopPropagation();
            }
        });

        fp.addDragEnterHandler(new DragEnterHandler() {
            @Override
            public void onDragEnter(DragEnterEvent event) {
                fp.addStyleName(STYLE_DROPZONE_HOVER);
                event.preventDefault();
                event.stopPropagation();
            }
        });

        // Without preventDefault on drag over, the browser would not deliver the drop event to
        // this panel.
        fp.addDragOverHandler(new DragOverHandler() {
            @Override
            public void onDragOver(DragOverEvent event) {
                event.preventDefault();
                event.stopPropagation();
            }
        });

        fp.addDropHandler(new DropHandler() {
            @Override
            public void onDrop(DropEvent event) {
                // The hover style is cleared here because no leave event on the zone itself may
                // arrive after a drop.
                fp.removeStyleName(STYLE_DROPZONE_HOVER);
                event.preventDefault();
                event.stopPropagation();
                DataTransfer dataTransfer = event.getDataTransfer();
                // Reads the dropped files through the same FileInput cast used for the input
                // element; dropping two or more files shows a warning and uploads nothing.
                FileInput files = dataTransfer.cast();
                if (files == null || files.getFiles() == null)
                    return;

                if (files.getFiles().length() > 1)
                    Window.alert(CONSTANTS.fileuploadWarningOneFileAtATime());
                else
                    processFile(files.getFiles().get(0).cast());
            }
        });

        return fp;
    }

    /**
     * Fills the drop zone and centers the prompt label both ways.
     */
    private VerticalPanel createDropZoneLabel() {
        VerticalPanel vp = new VerticalPanel();
        vp.setWidth("100%");
        vp.setHeight("100%");

        LabelWidget label = new LabelWidget(CONSTANTS.fileuploadDialogPrompt());
        vp.add(label);
        vp.setCellVerticalAlignment(label, HasVerticalAlignment.ALIGN_MIDDLE);
        vp.setCellHorizontalAlignment(label, HasHorizontalAlignment.ALIGN_CENTER);

        return vp;
    }

    /**
     * Validates the chosen file, then swaps the layout over to upload mode and starts the upload;
     * a rejected file leaves the drop zone in place so another can be chosen.
     */
    private void processFile(File file) {
        // Return when no file selected
        if (file == null) {
            return;
        }

        // The size is read as a string and parsed, so a non-numeric size throws
        // NumberFormatException. Example: a 12 GB file against the default limit of 10737418240
        // bytes triggers the alert and returns.
        if (Long.parseLong(file.getSize()) > fileSizeLimit) {
            Window.alert(MESSAGES.fileuploadMaxFileSize(FormatUtil.formatBytes(fileSizeLimit)));
            return;
        }

        // Stored for startUpload, which returns early if no file has been stored.
        this.file = file;

        // The drop zone is hidden and then removed, and no code adds it back, so each popup
        // instance uploads only one file.
        dropZone.setVisible(false);

        progressBar = createProgressBar();
        // Placeholder text shown until the first progress callback sets the real percentage.
        progressBar.setText("0.0%");
        mainPanel.remove(dropZone);

        /*
         * start layout for upload
         */
        VerticalPanel vp = new VerticalPanel();
        vp.setSpacing(5);
        vp.addStyleName(SYTLE_FILEUPLOAD_INFO_CONTAINER);

        vp.add(progressBar);
        vp.add(new LabelWidget(MESSAGES.fileuploadProgressFileName(file.getName())));
        vp.add(new LabelWidget(MESSAGES.fileuploadProgressFileType(file.getType())));
        vp.add(new LabelWidget(MESSAGES.fileuploadProgressFileSize(FormatUtil.formatBytes(Long.parseLong(file.getSize())))));
        speedLabel.setText(MESSAGES.fileuploadSpeed("--"));
        vp.add(speedLabel);
        // Status starts as "Uploading" before the uploader has reported anything.
        statusLabel.setText(MESSAGES.fileuploadStatus(getUploadStatus(STATUS_PROGRESS)));
        vp.add(statusLabel);
        vp.add(errorMessage);

        mainPanel.add(vp);
        /* end layout */

        startUpload();
    }

    /**
     * Creates the uploader with an anonymous status callback, applies the stored settings, and
     * starts it; progressBar already exists at this point, so the style updates in the callbacks
     * have a bar to work on.
     */
    private void startUpload() {
        if (file == null)
            return;

        // Pause is only offered once an upload exists; Cancel is already visible from
        // createButtons.
        pauseButton.setVisible(true);

        fileUploader = new FileUploader(file, new FileUploader.UploadStatusCallback() {

            @Override
            public void onDone(String asset) {
                // On success only Ok remains, and it simply hides the popup.
                pauseButton.setVisible(false);
                resumeButton.setVisible(false);
                cancelButton.setVisible(false);
                okButton.setVisible(true);
                // Fills the bar to 100% whatever the last progress value was, then the complete
                // style replaces the in-progress style that updateProgress sets.
                updateProgress(1.0);
                updateProgressBarStyle(STYLE_PROGRESS_COMPLETE);
                updateStatus(STATUS_COMPLETE);
                resetSpeed();

                if (callback != null)
                    callback.onSuccess(asset);
            }

            @Override
            public void onProgress(double progress) {
                // updateProgress also clears any error text, so a message shown by onRetry
                // disappears at the next progress report.
                updateProgress(progress);
                updateStatus(STATUS_PROGRESS);
            }

            // onPause shows the request stage ("Pausing"), while this shows the confirmed state
            // ("Paused") and offers Resume.
            @Override
            public void onPaused(double progress) {
                pauseButton.setVisible(false);
                updateProgress(progress);
                updateProgressBarStyle(STYLE_PROGRESS_PAUSED);
                resetSpeed();
                updateStatus(STATUS_PAUSED);
                resumeButton.setVisible(true);
            }

            @Override
            public void onPause() {
                cleanErrorMessage();
                updateStatus(STATUS_PAUSE);
                pauseButton.setVisible(false);
            }

            @Override
            public void onResume(double progress) {
                resumeButton.setVisible(false);
                updateProgress(progress);
                updateStatus(STATUS_RESUME);
                pauseButton.setVisible(true);
            }

            @Override
            public void onError(String error) {
                // After an error only Cancel stays visible; clicking it then takes the
                // cancel-or-hide branch depending on the uploader's isStarted().
                pauseButton.setVisible(false);
                resumeButton.setVisible(false);
                cancelButton.setVisible(true);
                updateProgressError(error);
                resetSpeed();
                updateStatus(STATUS_ERROR);

                if (callback != null)
                    callback.onFailure();
            }

            @Override
            public void onCancel() {
                pauseButton.setVisible(false);
                resumeButton.setVisible(false);
                updateStatus(STATUS_CANCEL);
            }

            @Override
            public void onCancelSent() {
                // hide the popup once the cancel request is sent
                FileUploadPopup.this.hide();
            }

            @Override
            public void onCancelled() {
                pauseButton.setVisible(false);
                resumeButton.setVisible(false);
                cancelButton.setVisible(false);
                updateProgress(1.0);
                updateProgressBarStyle(STYLE_PROGRESS_CANCELLED);
                resetSpeed();
                updateStatus(STATUS_CANCELLED);

                if (callback != null)
                    callback.onCancelled();
            }

            @Override
            public void onRetry(int retryNum, String error) {
                cleanErrorMessage();
                updateErrorMessage(error);
                // Shows the retry count in the status line, for example retry 2 of the default 3
                // attempts, using the uploader's own retry total.
                statusLabel.setText(MESSAGES.fileuploadStatus(MESSAGES.fileuploadRetry(retryNum, fileUploader.getRetries())));
            }

            @Override
            public void onSpeed(double speed) {
                // a negative speed means no speed is available
                if (speed < 0)
                    resetSpeed();
                else
                    speedLabel.setText(MESSAGES.fileuploadSpeed(FormatUtil.formatBytes((long) speed)) + "/s");
            }

            @Override
            public void onRetryExhausted(double progress) {
                pauseButton.setVisible(false);
                updateProgressBarStyle(STYLE_PROGRESS_PAUSED);
                resetSpeed();
                updateStatus(STATUS_PAUSED);
                resumeButton.setVisible(true);
            }

        }).setProviderId(providerId).setTitleId(titleId).setAssetId(assetId).setUploadUrl(uploadUrl)
                .setRetries(retryAttempts).setInterval(retryInterval).setAccessToken(accessToken);

        fileUploader.start();
    }

    private void resetSpeed() {
        speedLabel.setText(MESSAGES.fileuploadSpeed("--"));
    }

    /**
     * Pause, resume and cancel all do nothing until processFile has created an uploader.
     */
    private void pauseUpload() {
        if (fileUploader == null)
            return;

        fileUploader.pause(true);
    }

    private void resumeUpload() {
        if (fileUploader == null)
            return;

        fileUploader.resume();
    }

    private void cancelUpload() {
        if (fileUploader == null)
            return;

        fileUploader.cancel(true);
    }

    /**
     * Converts a 0–1 fraction into bar value and text. Example: 0.4567 gives 45.67, which format
     * "0.#" renders as "45.7%". The error text is cleared before the bar check, so this happens
     * even without a bar.
     */
    private void updateProgress(double progress) {
        cleanErrorMessage();
        if (progressBar == null)
            return;

        progressBar.setValue((float) progress);
        progressBar.setText(NumberFormat.getFormat("0.#").format(progress * 100) + "%");
        updateProgressBarStyle(STYLE_PROGRESS_INPROGRESS);
    }

    private void updateProgressError(String error) {
        if (progressBar == null)
            return;

        // A failed upload shows a full bar with no text, styled as failed, with the reason shown
        // in the error label.
        progressBar.setValue(1);
        progressBar.setText("");
        updateProgressBarStyle(STYLE_PROGRESS_FAILED);
        updateErrorMessage(error);
    }

    private void updateErrorMessage(String error) {
        // A null or whitespace-only error is ignored, so any message already shown stays as it is.
        if (error != null && !"".equals(error.trim())) {
            errorMessage.setText(MESSAGES.fileuploadErrorMessage(error));
            errorMessage.setVisible(true);
        }
    }

    private void updateStatus(String status) {
        // Wraps the display word from getUploadStatus in the localized status message.
        if (statusLabel != null) {
            statusLabel.setText(MESSAGES.fileuploadStatus(getUploadStatus(status)));
        }
    }

    private void cleanErrorMessage() {
        errorMessage.setText("");
        errorMessage.setVisible(false);
    }

    private String getUploadStatus(String status) {
        // "progress" and "resume" both show as Uploading; any unrecognised key shows as Unknown.
        if (STATUS_PROGRESS.equalsIgnoreCase(status) || STATUS_RESUME.equalsIgnoreCase(status)) {
            return "Uploading";
        } else if (STATUS_ERROR.equalsIgnoreCase(status)) {
            return "Error";
        } else if (STATUS_COMPLETE.equalsIgnoreCase(status)) {
            return "Complete";
        } else if (STATUS_PAUSED.equalsIgnoreCase(status)) {
            return "Paused";
        } else if (STATUS_PAUSE.equalsIgnoreCase(status)) {
            return "Pausing";
        } else if (STATUS_CANCEL.equalsIgnoreCase(status)) {
            return "Cancelling";
        } else if (STATUS_CANCELLED.equalsIgnoreCase(status)) {
            return "Cancelled";
        }
        return "Unknown";
    }

    /**
     * Callers must ensure progressBar exists; unlike updateProgress and updateProgressError, there
     * is no null check here.
     */
    private void updateProgressBarStyle(String style) {
        progressBar.removeClass(STYLE_PROGRESS_CANCELLED);
        progressBar.removeClass(STYLE_PROGRESS_COMPLETE);
        progressBar.removeClass(STYLE_PROGRESS_INPROGRESS);
        progressBar.removeClass(STYLE_PROGRESS_PAUSED);
        progressBar.removeClass(STYLE_PROGRESS_FAILED);
        progressBar.addClass(style);
    }

    /**
     * Notified by the uploader callbacks: onSuccess receives the string passed to onDone,
     * onFailure follows onError, and onCancelled follows a confirmed cancel.
     */
    public interface FileUploadCallback {

        public void onSuccess(String fileId);

        public void onFailure();

        public void onCancelled();
    }
}
