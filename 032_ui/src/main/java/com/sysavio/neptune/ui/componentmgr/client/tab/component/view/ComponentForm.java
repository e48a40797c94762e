/*
 * Edit form for one component's name and base URL, hosted in a ResizableContainer that owns the
 * buttons and the error area. The constructor replaces a null component with a new UiComponent and
 * then calls initialize, which builds two rows, adds Save (only when not read-only) and Cancel to
 * the container, fills the boxes and defers a resize. Save sends a fresh UiComponent through the
 * RPC service behind a busy indicator. Success replaces the held component, refreshes the boxes
 * and fires ViewCommitEvent; failure shows errors in the container. Cancel removes the buttons and
 * fires ViewCancelEvent.
 */
package com.sysavio.neptune.ui.componentmgr.client.tab.component.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.ui.componentmgr.client.i18n.ComponentManagerConstants;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponent;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.service.ComponentUiService;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.service.ComponentUiServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasViewCancelHandlers;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasViewCommitHandlers;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCommitEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCommitHandler;

import java.util.List;

/**
 * Basically, a GWT-Wrapper around a form that lets one edit the
 * attributes of a component.
 */
public class ComponentForm extends Composite implements HasViewCommitHandlers<UiComponent>,
        HasViewCancelHandlers {

    /**
     * Visible length, in characters, used for both text boxes.
     */
    private final int TEXT_FIELD_SIZE = 80;
    private final VerticalPanel mainPanel;
    private FormContainer formContainer = new FormContainer(
            HasHorizontalAlignment.ALIGN_LEFT);
    private TextBoxWidget componentNameBox = new TextBoxWidget();
    private TextBoxWidget baseURLTextBox = new TextBoxWidget();
    private ButtonWidget saveButton;
    private ButtonWidget cancelButton;
    private BusyIndicator busyIndicator;
    private ResizableContainer container;
    /**
     * Created through GWT deferred binding, which supplies the locale-specific label texts.
     */
    private final ComponentManagerConstants constants = (ComponentManagerConstants) GWT
            .create(ComponentManagerConstants.class);
    /**
     * Null until the first save; getService creates it once and then reuses it.
     */
    private ComponentUiServiceAsync service;
    /**
     * CSS class added to mainPanel in initialize.
     */
    private static final String STYLE_NAME = "componentManager-ComponentForm";
    /**
     * Never null after construction; replaced by the server's result after each successful save.
     */
    private UiComponent component;
    /**
     * Fixed at construction; it only decides whether the Save button is created.
     */
    private boolean readOnly;

    /**
     * Regular constructor - allows updating of component information.
     * 
     * @param component
     *            - component, if editing an existing component, that this form
     *            should focus on, or <code>null</code> if you are creating a
     *            new one.
     */
    public ComponentForm(final UiComponent component, final ResizableContainer container) {
        // Delegates with readOnly false, so the form gets a Save button.
        this(component, false, container);
    }

    /**
     * Form that can be flipped into displaying read-only data.
     */
    public ComponentForm(final UiComponent uiComponent, final boolean readOnly,
            final ResizableContainer container) {
        mainPanel = new VerticalPanel();
        busyIndicator = new BusyIndicator(this);
        // Makes mainPanel the Composite's root widget; GWT requires this before the widget is
        // used.
        initWidget(mainPanel);
        // Create a component if they didn't supply one for us.
        this.component = ((uiComponent == null) ? new UiComponent() : uiComponent);
        this.readOnly = readOnly;
        this.container = container;
        // Must run last, because initialize reads readOnly, container and component.
        initialize();
    }

    /**
     * @see com.sysavio.neptune.widgettoolkit.client.widget.event.HasViewCommitHandlers#addViewCommitHandler(com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCommitHandler)
     */
    public HandlerRegistration addViewCommitHandler(ViewCommitHandler<UiComponent> handler) {
        // Registers on this widget's own handler manager, so the handler receives the events fired
        // through fireEvent in this class.
        return addHandler(handler, ViewCommitEvent.getType());
    }

    /**
     * @see com.sysavio.neptune.widgettoolkit.client.widget.event.HasViewCancelHandlers#addViewCancelHandler(com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler)
     */
    public HandlerRegistration addViewCancelHandler(ViewCancelHandler handler) {
        return addHandler(handler, ViewCancelEvent.getType());
    }

    public UiComponent getComponent() {
        return component;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Refills the boxes from the held component, discarding unsaved typing, and clears the
     * container's errors.
     */
    public void reset() {
        this.clearErrorMessages();
        this.updateView();
    }

    /**
     * Sets the error messages on the form
     * 
     * @param messages
     * @param append
     *            true if previous messages should be kept, else new one will
     *            replace them
     */
    public void showErrorMessages(final List<String> messages, final boolean append) {
        // Clears once up front when not appending; each message is then shown with append true, so
        // the per-message clear is skipped. An empty list with append false just clears.
        if (!append) {
            this.clearErrorMessages();
        }
        for (String message : messages) {
            this.showErrorMessage(message, true);
        }
    }

    public void showErrorMessage(final String message, final boolean append) {
        if (!append) {
            this.clearErrorMessages();
        }

        // Errors are shown by the container; the form has no error widget of its own.
        container.setErrorMessage(message);
    }

    /**
     * Removes any error messages.
     */
    public void clearErrorMessages() {
        // Resets the whole container, the same call handleCancelButtonClick makes after firing its
        // event.
        container.reset();
    }

    private void initialize() {

        mainPanel.addStyleName(STYLE_NAME);
        componentNameBox.setVisibleLength(TEXT_FIELD_SIZE);
        formContainer.addRow(constants.componentName(), componentNameBox, true);

        baseURLTextBox.setVisibleLength(TEXT_FIELD_SIZE);
        formContainer.addRow(constants.componentLocation(), baseURLTextBox, true);

        // In read-only mode no Save button is created and saveButton stays null.
        if (!readOnly) {
            saveButton = new ButtonWidget(constants.saveButton(), new ClickHandler() {
                public void onClick(final ClickEvent event) {
                    handleSaveButtonClick();

                }
            });
            // Swaps GWT's default button style for the ebBtn styles; the Cancel button below gets
            // ebBtn only.
            saveButton.removeStyleName("gwt-Button");
            saveButton.addStyleName("ebBtn");
            saveButton.addStyleName("ebBtn_color_green");
            saveButton.addStyleName("save_button_icon");
            // Buttons go into the container's button area, not into mainPanel.
            container.addButton(null, saveButton);
        }
        // Clicking on the cancel button handler
        cancelButton = new ButtonWidget(constants.cancelButton(), new ClickHandler() {
            public void onClick(final ClickEvent event) {
                handleCancelButtonClick();
            }
        });
        cancelButton.removeStyleName("gwt-Button");
        cancelButton.addStyleName("ebBtn");

        container.addButton(null, cancelButton);

        mainPanel.add(this.formContainer);

        // Fills the boxes from the component; for a new form these are the fresh UiComponent's
        // name and base URL.
        this.updateView();

        // Resizing is deferred so the container measures after the new rows are laid out.
        updateSize();
    }

    private void updateView() {
        componentNameBox.setText(this.component.getName());
        baseURLTextBox.setText(this.component.getBaseURL());
    }

    private void handleCancelButtonClick() {
        // Buttons are removed before the cancel event fires, and the container is reset after
        // listeners have run.
        this.removeButtons();
        this.fireEvent(new ViewCancelEvent());
        container.reset();
    }

    /**
     * Either create or update the given component field
     */
    private void handleSaveButtonClick() {
        // Clears earlier errors so messages from a previous failed attempt do not remain next to
        // new ones.
        this.clearErrorMessages();

        // isFormValid returns true in every case, so every click reaches the server; rejected
        // input comes back as a ValidationException in the failure handler.
        if (!isFormValid()) {
            return;
        }

        // A new object is sent rather than the held one, so only name, base URL and id travel. For
        // example, editing a component with id 7 sends id 7, while a new form sends the fresh
        // component's id.
        UiComponent componentToSave = new UiComponent();
        String name = componentNameBox.getText();
        // Only the name is trimmed: "  Foo " is saved as "Foo", while the base URL is sent exactly
        // as typed.
        if (name != null) {
            name = name.trim();
        }
        componentToSave.setName(name);
        componentToSave.setBaseURL(baseURLTextBox.getText());
        componentToSave.setId(this.component.getId());

        // Hidden again in both callbacks, whichever way the call ends.
        this.busyIndicator.center();

        this.getService().saveComponent(componentToSave, new NeptuneAsyncCallback<UiComponent>() {
            @Override
            public void onNeptuneFailure(final Throwable caught) {
                ComponentForm.this.busyIndicator.hide();
                handleSaveComponentFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(final UiComponent result) {
                ComponentForm.this.busyIndicator.hide();
                // Buttons are removed only on success; after a failure they stay so the user can
                // correct the input and save again.
                removeButtons();
                handleSaveComponentSuccess(result);
            }
        });
    }

    private void removeButtons() {
        container.getNonTabButtonsContainer().remove(saveButton);
        container.getNonTabButtonsContainer().remove(cancelButton);
    }

    private boolean isFormValid() {
        return true;
    }

    /**
     * Lazily created on the first save and then reused for later saves.
     */
    private ComponentUiServiceAsync getService() {
        if (service == null) {
            service = (ComponentUiServiceAsync) GWT.create(ComponentUiService.class);
        }
        return service;
    }

    private void handleSaveComponentFailure(final Throwable error) {
        if (error instanceof ValidationException) {
            // Each message is escaped on its own before the parts are joined with <br>, because
            // setErrorHTML renders markup. For example, "a" and "b<c" give "a<br>b&lt;c<br>".
            StringBuffer sb = new StringBuffer();
            for (String message : ((ValidationException)error).getValidationMessages()) {
                sb.append(SafeHtmlUtils.htmlEscape(message));
                sb.append("<br>");
            }
            container.setErrorHTML(sb.toString());
            return;
        }
        // Any other error shows its localized message as plain text rather than HTML.
        container.setErrorMessage(error.getLocalizedMessage());
    }

    private void handleSaveComponentSuccess(final UiComponent savedComponent) {
        // Keeps the server's copy so later saves carry its id. After a new component is saved, a
        // second Save sends the returned id instead of the fresh component's id.
        this.component = savedComponent;
        this.updateView();
        // Listeners receive the saved component, not the object that was sent.
        this.fireEvent(new ViewCommitEvent(component));
    }

    private void updateSize() {
        if (container != null) {
            // The container's updateSize runs after the current event finishes, once the browser
            // has laid out the form.
            Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                public void execute() {
                    container.updateSize();
                }
            });
        }
    }
}
