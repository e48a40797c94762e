/*
 * A modal dialog that lets the user pick or drop exactly one file, checks its size, then replaces
 * the drop zone with a progress panel and drives a FileUploader. The constructor builds the layout
 * through init. Clicking the drop zone opens a hidden file input, and choosing or dropping a file
 * runs processFile and then startUpload. startUpload configures the uploader from the fluent
 * setters and starts it. From then on, the uploader's callbacks alone update the progress bar,
 * labels and button visibility, and they forward success, failure or cancellation to the optional
 * FileUploadCallback.
 */
package com.sysavio.neptune.widgettoolkit.client.file;

import com.google.gwt.core.shared.GWT;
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
import com.google.gwt.user.client.ui.VerticalPanel;
import com.gwtext.client.widgets.ProgressBar;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetConstants;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetMessages;
import com.sysavio.neptune.widgettoolkit.client.util.FormatUtil;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class FileUploadPopup extends DialogBox {
    /**
     * Status keys passed to updateStatus and turned into display text by getUploadStatus. "pause"
     * and "cancel" mark a request in flight, while "paused" and "cancelled" mark the uploader's
     * confirmation.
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
     * Progress bar state classes; updateProgressBarStyle leaves exactly one of these five on the
     * bar at a time.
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
    private static final String STYLE_DROPZONE = "file-dropzone";
    private static final String STYLE_DROPZONE_HOVER = "file-dropzone-hover";

    /**
     * Generated i18n defaults, passed to MessageBundleUtil as the fallback text for each locale
     * label.
     */
    private static final NeptuneWidgetConstants CONSTANTS = (NeptuneWidgetConstants) GWT
        .create(NeptuneWidgetConstants.class);
    private static final NeptuneWidgetMessages MESSAGES = (NeptuneWidgetMessages) GWT
        .create(NeptuneWidgetMessages.class);

    private FocusPanel dropZone;
    private ProgressBar progressBar;
    private FileUpload fileInput;
    private VerticalPanel mainPanel;
    private ButtonWidget pauseButton;
    private ButtonWidget resumeButton;
    private ButtonWidget cancelButton;
    private ButtonWidget okButton;
    private HorizontalContainer buttonPanel;
    private LabelWidget statusLabel;
    private LabelWidget speedLabel;
    private LabelWidget errorMessage;
    
    /**
     * Stays null until a file passes processFile. The pause, resume and cancel helpers return
     * early while it is null.
     */
    private FileUploader fileUploader;
    private File file;
    
    /**
     * Identifiers and token handed unchanged to the FileUploader in startUpload.
     */
    private String providerId;
    private String titleId;
    private String assetId;
    private String accessToken;
    
    /**
     * Null when the two-argument constructor is used; every call on it is null-checked.
     */
    private FileUploadCallback callback;

    /**
     * Defaults that the fluent setters can override. The limit is 10 × 1024 × 1024 × 1024 =
     * 10,737,418,240 bytes, held as a double and compared with the parsed file size.
     */
    private int retryAttempts = 3;
    private int retryInterval = 5000;
    private double fileSizeLimit = 10L * 1024 * 1024 * 1024; // 10 g bytes.
    private String uploadUrl = "/fileuploader/upload";

    /**
     * super(false) creates the DialogBox without auto-hide, so a click outside does not close it.
     * Only the buttons and the cancel flow call hide.
     */
    public FileUploadPopup(String providerId, String accessToken, FileUploadCallback callback) {
        super(false);
        this.providerId = providerId;
        this.accessToken = accessToken;
        this.callback = callback;
        init();
    }

    /**
     * Without a callback, the upload outcome is shown only in the dialog.
     */
    public FileUploadPopup(String providerId, String accessToken) {
        this(providerId, accessToken, null);
    }

    /**
     * Each setter returns this for chaining. The values are read only when a file is processed
     * (size limit) or the upload starts (the rest), so they must be set before the user picks a
     * file.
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

    public FileUploadPopup setFileSizeLimit(double fileSizeLimit) {
        this.fileSizeLimit = fileSizeLimit;
        return this;
    }

    /**
     * Builds the initial state: a drop zone in mainPanel, buttons below, and a hidden file input.
     * The status, speed and error labels are created here but placed only once a file is accepted.
     */
    private void init() {
        setModal(true);
        setGlassEnabled(true);
        setText(MessageBundleUtil.getNeptuneLocaleLabel("fileupload", CONSTANTS.fileupload()));
        // The native file input stays invisible; the drop zone's click handler forwards to it to
        // open the browser's file chooser.
        fileInput = new FileUpload();
        fileInput.setVisible(false);
        fileInput.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event) {
                // The element is cast to the FileInput overlay to read its file list. An empty
                // list, as when the chooser is dismissed, does nothing, and only the first entry
                // is used.
                FileInput files = fileInput.getElement().cast();
                if (files != null && files.getFiles() != null
                    && files.getFiles().length() > 0) {
                    processFile(files.getFiles().get(0).cast());
                }
            }
        });
        
        dropZone = createDropZone(); 
        mainPanel = new VerticalPanel();
        mainPanel.addStyleName(STYLE_FILE_UPLOAD_CONTAINER);
        mainPanel.add(dropZone);
        
        buttonPanel = createButtons();
        DockPanel dock = new DockPanel();
        dock.setSpacing(4);
        dock.add(mainPanel, DockPanel.NORTH);
        dock.add(buttonPanel, DockPanel.SOUTH);
        dock.setCellHorizontalAlignment(buttonPanel, DockPanel.ALIGN_CENTER);
        // Placed in the dock so the hidden input belongs to the dialog's widget tree.
        dock.add(fileInput, DockPanel.SOUTH);
        dock.addStyleName(STYLE_FILE_UPLOAD_POPUP);
        setWidget(dock);

        // Created up front so the callbacks and processFile always have a label to write to,
        // whether or not the info panel is shown yet.
        statusLabel = new LabelWidget("");
        speedLabel = new LabelWidget("");
        
        // Stays hidden until updateErrorMessage has non-blank text; cleanErrorMessage hides it
        // again.
        errorMessage = new LabelWidget("");
        errorMessage.setVisible(false);
    }
    
    /**
     * Only the cancel button starts visible. OK, pause and resume are shown and hidden by the
     * uploader callbacks as the upload changes state.
     */
    private HorizontalContainer createButtons() {
        HorizontalContainer hc = new HorizontalContainer();
        hc.setSpacing(5);
        
        okButton = new ButtonWidget(MessageBundleUtil.getNeptuneLocaleLabel("OkButton", CONSTANTS.OkButton()));
        okButton.setStyleName("ebBtn");
        okButton.addStyleName("ebBtn_color_green");
        okButton.setVisible(false);
        okButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                hide();
            }
        });

        pauseButton = new ButtonWidget(MessageBundleUtil.getNeptuneLocaleLabel("buttonPause", CONSTANTS.buttonPause()));
        pauseButton.setStyleName("ebBtn");
        pauseButton.addStyleName("ebBtn_color_green");
        pauseButton.setVisible(false);
        pauseButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                pauseUpload();
            }
        });
        
        resumeButton = new ButtonWidget(MessageBundleUtil.getNeptuneLocaleLabel("buttonResume", CONSTANTS.buttonResume()));
        resumeButton.setStyleName("ebBtn");
        resumeButton.addStyleName("ebBtn_color_green");
        resumeButton.setVisible(false);
        resumeButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                resumeUpload();
            }
        });
        
        cancelButton = new ButtonWidget(MessageBundleUtil.getNeptuneLocaleLabel("cancelButton", CONSTANTS.cancelButton()));
        cancelButton.setStyleName("ebBtn");
        // Before an upload has started this just closes the dialog. Once started, it asks the
        // uploader to cancel, and the dialog closes later through onCancelSent.
        cancelButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                if (fileUploader != null && fileUploader.isStarted()) {
                    cancelUpload();
                } else {
                    hide();
                }
            }
        });
        
        hc.add(okButton);
        hc.add(pauseButton);
        hc.add(resumeButton);
        hc.add(cancelButton);
        return hc;
    }

    /**
     * A new bar is made for each accepted file, so updateProgressBarStyle can only run after
     * processFile.
     */
    private ProgressBar createProgressBar() {
        ProgressBar pb = new ProgressBar();
        pb.addStyleName(STYLE_FILE_UPLOAD_PROGRESSBAR);
        return pb;
    }
    
    /**
     * Builds the clickable, droppable area that is shown until a file is accepted.
     */
    private FocusPanel createDropZone() {
        final FocusPanel fp = new FocusPanel();
        fp.addStyleName(STYLE_DROPZONE);
        fp.setWidget(createDropZoneLabel());
        fp.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                ((InputElement)fileInput.getElement().cast()).click();
            }
        });
        // dragleave also fires when the pointer moves onto a child such as the prompt label. The
        // hover class is removed only when the panel's own element is the one being left.
        fp.addDragLeaveHandler(new DragLeaveHandler() {
            
            @Override
            public void onDragLeave(DragLeaveEvent event) {
                Object target = event.getNativeEvent().getEventTarget();
                if (target != null && target.equals(fp.getElement())) {
                    fp.removeStyleName(STYLE_DROPZONE_HOVER);
                }
                event.preventDefault();
                event.stopPropagation();
            }
        });
        // Every drag handler calls preventDefault, because the browser allows a drop only when
        // dragenter and dragover are cancelled. The drop handler also cancels, which stops the
        // browser from opening the dropped file itself.
        fp.addDragEnterHandler(new DragEnterHandler() {
            
            @Override
            public void onDragEnter(DragEnterEvent event) {
                fp.addStyleName(STYLE_DROPZONE_HOVER);
                event.preventDefault();
                event.stopPropagation();
            }
        });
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
                fp.removeStyleName(STYLE_DROPZONE_HOVER);
                event.preventDefault();
                event.stopPropagation();
                // The DataTransfer is read through the same FileInput overlay as the input
                // element. More than one file only triggers an alert and starts nothing.
                FileInput files = event.getDataTransfer().cast();
                if (files != null && files.getFiles() != null) {
                    if (files.getFiles().length() > 1) {
                        Window.alert(MessageBundleUtil.getNeptuneLocaleLabel("fileuploadWarningOneFileAtATime", CONSTANTS.fileuploadWarningOneFileAtATime()));
                    } else {
                        processFile(files.getFiles().get(0).cast());
                    }
                }
            }
        });
        return fp;
    }

    private VerticalPanel createDropZoneLabel() {
        VerticalPanel vp = new VerticalPanel();
        vp.setWidth("100%");
        vp.setHeight("100%");
        LabelWidget label = new LabelWidget(MessageBundleUtil.getNeptuneLocaleLabel("fileuploadDialogPrompt", CONSTANTS.fileuploadDialogPrompt()));
        vp.add(label);
        vp.setCellVerticalAlignment(label, VerticalPanel.ALIGN_MIDDLE);
        vp.setCellHorizontalAlignment(label, HorizontalContainer.ALIGN_CENTER);
        return vp;
    }

    /**
     * Accepts or rejects a chosen file, then switches the dialog to its progress view. The size
     * string is parsed as a long. For example, with the default limit, a 12 GiB file exceeds
     * 10,737,418,240 bytes, so the formatted limit is shown in an alert and the drop zone remains.
     */
    private void processFile(File file) {
        if (file == null) {
            return;
        }
        if (Long.parseLong(file.getSize()) > fileSizeLimit) {
            String limitString = FormatUtil.formatBytes(fileSizeLimit);
            Window.alert(MessageBundleUtil.getNeptuneLocaleLabel("fileuploadMaxFileSize",
                                                                 MESSAGES.fileuploadMaxFileSize(limitString), limitString));
            return;
        }
        this.file = file;
        // The drop zone is hidden and removed and never re-added, so each dialog handles one file.
        dropZone.setVisible(false);
        progressBar = createProgressBar();
        progressBar.setText("0.0%");
        mainPanel.remove(dropZone);
        VerticalPanel vp = new VerticalPanel();
        vp.setSpacing(5);
        vp.addStyleName(SYTLE_FILEUPLOAD_INFO_CONTAINER);
        vp.add(progressBar);
        vp.add(new LabelWidget(MessageBundleUtil.getNeptuneLocaleLabel("fileuploadProgressFileName",
                                                                       MESSAGES.fileuploadProgressFileName(file.getName()), file.getName())));
        vp.add(new LabelWidget(MessageBundleUtil.getNeptuneLocaleLabel("fileuploadProgressFileType",
                                                                       MESSAGES.fileuploadProgressFileType(file.getType()), file.getType())));
        String fileSize = FormatUtil.formatBytes(Long.parseLong(file.getSize()));
        vp.add(new LabelWidget(MessageBundleUtil.getNeptuneLocaleLabel("fileuploadProgressFileSize",
                                                                       MESSAGES.fileuploadProgressFileSize(fileSize), fileSize)));

        // Speed and status start with placeholders; onSpeed and updateStatus overwrite them as the
        // uploader reports.
        speedLabel.setText(MessageBundleUtil.getNeptuneLocaleLabel("fileuploadSpeed",
                                                                   MESSAGES.fileuploadSpeed("--"), "--"));
        vp.add(speedLabel);

        String uploadStatus = getUploadStatus(STATUS_PROGRESS);
        statusLabel.setText(MessageBundleUtil.getNeptuneLocaleLabel("fileuploadStatus",
                                                                    MESSAGES.fileuploadStatus(uploadStatus), uploadStatus));
        vp.add(statusLabel);
        vp.add(errorMessage);
        mainPanel.add(vp);
        startUpload();
    }
    
    /**
     * Shows pause, then creates a FileUploader whose callbacks map each uploader event to a UI
     * state. The uploader is configured from the current field values and started.
     */
    private void startUpload() {
        if (file == null) {
            return;
        }
        pauseButton.setVisible(true);
        fileUploader = new FileUploader(file, new FileUploader.UploadStatusCallback() {

            // Success is final: only the OK button stays visible, the bar is filled and styled
            // complete, and the callback receives the uploaded file's URL.
            @Override
            public void onDone(String fileUrl) {
                pauseButton.setVisible(false);
                resumeButton.setVisible(false);
                cancelButton.setVisible(false);
                okButton.setVisible(true);
                updateProgress(1.0);
                updateProgressBarStyle(STYLE_PROGRESS_COMPLETE);
                updateStatus(STATUS_COMPLETE);
                resetSpeed();
                if (callback != null) {
                    callback.onSuccess(fileUrl);
                }
            }
            
            @Override
            public void onProgress(double progress) {
                updateProgress(progress);
                updateStatus(STATUS_PROGRESS);
            }

            // onPause marks that a pause was requested ("Pausing"), while onPaused follows once
            // the uploader has stopped and offers the resume button.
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

            // After an error, the cancel button is forced visible so the user still has a way out,
            // and the callback's onFailure is invoked.
            @Override
            public void onError(String error) {
                pauseButton.setVisible(false);
                resumeButton.setVisible(false);
                cancelButton.setVisible(true);
                updateProgressError(error);
                resetSpeed();
                updateStatus(STATUS_ERROR);
                if (callback != null) {
                    callback.onFailure();
                }
            }

            // The cancel request is in flight; the buttons disappear until onCancelSent closes the
            // dialog.
            @Override
            public void onCancel() {
                pauseButton.setVisible(false);
                resumeButton.setVisible(false);
                updateStatus(STATUS_CANCEL);
            }
            
            @Override
            public void onCancelSent() {
                hide();
            }
            
            // Confirmed cancellation fills the bar to 100% under the cancelled style so it reads
            // as finished, then notifies the callback.
            @Override
            public void onCancelled() {
                pauseButton.setVisible(false);
                resumeButton.setVisible(false);
                cancelButton.setVisible(false);
                updateProgress(1.0);
                updateProgressBarStyle(STYLE_PROGRESS_CANCELLED);
                resetSpeed();
                updateStatus(STATUS_CANCELLED);
                if (callback != null) {
                    callback.onCancelled();
                }
            }
            
            // Shows the failing error and writes "retry n of m" directly into the status label
            // instead of mapping it through getUploadStatus.
            @Override
            public void onRetry(int retryNum, String error) {
                cleanErrorMessage();
                updateErrorMessage(error);
                String retryString = MessageBundleUtil.getNeptuneLocaleLabel("fileuploadRetry",
                                                                             MESSAGES.fileuploadRetry(retryNum, fileUploader.getRetries()), retryNum, fileUploader.getRetries());
                statusLabel.setText(MessageBundleUtil.getNeptuneLocaleLabel("fileuploadStatus",
                                                                            MESSAGES.fileuploadStatus(retryString), retryString));
            }

            // A negative speed resets the label to "--". Otherwise the speed is truncated to whole
            // bytes before formatting: 1536.7 becomes 1536, and "/s" is appended.
            @Override
            public void onSpeed(double speed) {
                if (speed < 0) {
                    resetSpeed();
                } else {
                    String speedString = FormatUtil.formatBytes((long) speed);
                    speedLabel.setText(MessageBundleUtil.getNeptuneLocaleLabel("fileuploadSpeed",
                                                                               MESSAGES.fileuploadSpeed(speedString), speedString) + "/s");
                }
            }

            // When automatic retries run out, the dialog shows the paused state and the resume
            // button, so the user can retry by hand.
            @Override
            public void onRetryExhausted(double progress) {
                pauseButton.setVisible(false);
                updateProgressBarStyle(STYLE_PROGRESS_PAUSED);
                resetSpeed();
                updateStatus(STATUS_PAUSED);
                resumeButton.setVisible(true);
            }
        }).setProviderId(providerId)
          .setTitleId(titleId)
          .setAssetId(assetId)
          .setUploadUrl(uploadUrl)
          .setRetries(retryAttempts)
          .setInterval(retryInterval)
          .setAccessToken(accessToken);
        
        fileUploader.start();
    }

    private void resetSpeed() {
        speedLabel.setText(MessageBundleUtil.getNeptuneLocaleLabel("fileuploadSpeed", MESSAGES.fileuploadSpeed("--"), "--"));
    }

    /**
     * Each control helper does nothing until an uploader exists.
     */
    private void pauseUpload() {
        if (fileUploader == null) {
            return;
        }
        fileUploader.pause(true);
    }
    
    private void resumeUpload() {
        if (fileUploader == null) {
            return;
        }
        fileUploader.resume();
    }
    
    private void cancelUpload() {
        if (fileUploader == null) {
            return;
        }
        fileUploader.cancel(true);
    }
    
    /**
     * progress is a fraction from 0 to 1, shown with pattern "0.#", so 0.4567 becomes "45.7%". The
     * call also clears any error and resets the style to in-progress. That is why onDone and
     * onPaused set their own style after calling it.
     */
    private void updateProgress(double progress) {
        cleanErrorMessage();
        if (progressBar == null) {
            return;
        }
        progressBar.setValue((float)progress);
        progressBar.setText(NumberFormat.getFormat("0.#").format(progress * 100) + "%");
        updateProgressBarStyle(STYLE_PROGRESS_INPROGRESS);
    }

    /**
     * An error shows a full, empty-text bar under the failed style, plus the error text.
     */
    private void updateProgressError(String error) {
        if (progressBar == null) {
            return;
        }
        progressBar.setValue(1.0F);
        progressBar.setText("");
        updateProgressBarStyle(STYLE_PROGRESS_FAILED);
        updateErrorMessage(error);
    }

    /**
     * A null or blank error is ignored, leaving any earlier message as it was.
     */
    private void updateErrorMessage(String error) {
        if (error == null || "".equals(error.trim())) {
            return;
        }
        errorMessage.setText(MessageBundleUtil.getNeptuneLocaleLabel("fileuploadErrorMessage",
                                                                     MESSAGES.fileuploadErrorMessage(error), error));
        errorMessage.setVisible(true);
    }

    private void updateStatus(String status) {
        if (statusLabel != null) {
            String uploadStatus = getUploadStatus(status);
            statusLabel.setText(MessageBundleUtil.getNeptuneLocaleLabel("fileuploadStatus",
                                                                        MESSAGES.fileuploadStatus(uploadStatus), uploadStatus));
        }
    }

    private void cleanErrorMessage() {
        errorMessage.setText("");
        errorMessage.setVisible(false);
    }

    /**
     * Matches status keys case-insensitively to English display words. Progress and resume both
     * read "Uploading", and any other key reads "Unknown". The word is then inserted into the
     * localized fileuploadStatus message.
     */
    private String getUploadStatus(String status) {
        String uploadStatus;
        if (STATUS_PROGRESS.equalsIgnoreCase(status) || STATUS_RESUME.equalsIgnoreCase(status)) {
            uploadStatus = "Uploading";
        } else if (STATUS_ERROR.equalsIgnoreCase(status)) {
            uploadStatus = "Error";
        } else if (STATUS_COMPLETE.equalsIgnoreCase(status)) {
            uploadStatus = "Complete";
        } else if (STATUS_PAUSED.equalsIgnoreCase(status)) {
            uploadStatus = "Paused";
        } else if (STATUS_PAUSE.equalsIgnoreCase(status)) {
            uploadStatus = "Pausing";
        } else if (STATUS_CANCEL.equalsIgnoreCase(status)) {
            uploadStatus = "Cancelling";
        } else if (STATUS_CANCELLED.equalsIgnoreCase(status)) {
            uploadStatus = "Cancelled";
        } else {
            uploadStatus = "Unknown";
        }
        return uploadStatus;
    }

    /**
     * Removes all five state classes before adding one, so states never stack. This assumes the
     * bar exists, which holds because every caller runs after processFile has created it.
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
     * onSuccess receives the URL from the uploader's onDone, onFailure follows an error, and
     * onCancelled follows a confirmed cancellation.
     */
    public interface FileUploadCallback {
        void onSuccess(String fileUrl);
        void onFailure();
        void onCancelled();
    }
}
