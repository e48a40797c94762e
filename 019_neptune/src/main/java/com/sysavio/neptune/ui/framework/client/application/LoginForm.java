package com.sysavio.neptune.ui.framework.client.application;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.PasswordTextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The form that takes a username and password.
 *
 */
public class LoginForm extends Composite {

    /**
     * The style for this component.
     */
    private static final String STYLE_NAME = "nfw-LoginForm";

    /**
     * The style for the product logo.
     */
    private static final String STYLE_LOGO_CONTAINER = "nfw-LoginForm-logo";

    /**
     * The style for the section that contains component labels.
     */
    private static final String STYLE_CONTENT_SECTION = "nfw-LoginForm-content";

    /**
     * The style shared by all labels.
     */
    private static final String STYLE_CONTENT_LABEL = "nfw-LoginForm-label";

    /**
     * The style for the product title.
     */
    private static final String STYLE_CONTENT_LABEL_TITLE = "nfw-LoginForm-label-title";

    /**
     * The style for the product version.
     */
    private static final String STYLE_CONTENT_LABEL_VERSION = "nfw-LoginForm-label-version";

    /**
     * The style for the copyright label.
     */
    private static final String STYLE_CONTENT_LABEL_COPYRIGHT = "nfw-LoginForm-label-copyright";

    /**
     * The style for the login box that contains the textboxes.
     */
    private static final String STYLE_LOGINBOX = "nfw-LoginForm-loginBox";

    /**
     * The style shared by all labels in the login box.
     */
    private static final String STYLE_LOGINBOX_LABEL = "nfw-LoginForm-loginBoxLabel";

    /**
     * The style shared by all textboxes (and password textboxes) in the login box.
     */
    private static final String STYLE_LOGINBOX_TEXTBOX = "nfw-LoginForm-loginBoxTextBox";

    /**
     * The style for the user name textbox.
     */
    private static final String STYLE_LOGINBOX_TEXTBOX_USER = "nfw-LoginForm-loginBoxTextBox_user";

    /**
     * The style for the password textbox.
     */
    private static final String STYLE_LOGINBOX_TEXTBOX_PASSWORD = "nfw-LoginForm-loginBoxTextBox_password";

    /**
     * The path of the logo image.
     */
    private static final String IMAGE_LOGO_PATH = "neptune_framework/images/loginform-logo.png";

    /**
     * The messages.
     */
    private final ApplicationMessages messages;

    /**
     * The title label.
     */
    private HTMLWidget titleLabel;

    /**
     * The version label.
     */
    private HTMLWidget versionLabel;

    /**
     * The textbox for the user name.
     */
    private TextBoxWidget userTextBox;

    /**
     * The textbox for the password.
     */
    private PasswordTextBoxWidget passwordTextBox;

    /**
     * The login button.
     */
    private ButtonWidget loginButton;

    /**
     * The list of handlers to handle a {@link LoginEvent}.
     */
    private List<LoginHandler> handlers = new ArrayList<LoginHandler>();

    /**
     * The {@link MessageArea} to show error messages to indicate the problems that occurred during the login trial.
     */
    private MessageArea messageArea;

    /**
     * The container that contains the login form.
     */
    private VerticalContainer loginContainer;

    /**
     * Indicates that the application is licensed or not.
     */
    private boolean applicationLicensed;


    /**
     * Constructs {@code LoginForm} instance.
     */
    public LoginForm() {
        // GWT.create supplies the localized implementation of the message interface.
        this.messages = (ApplicationMessages) GWT.create(ApplicationMessages.class);
        initializeWidget();
    }

    /**
     * Construct the ui for this component.
     */
    private void initializeWidget() {

        final SimpleContainer mainContainer = new SimpleContainer();
        mainContainer.setStylePrimaryName(STYLE_NAME);

        final VerticalContainer container = new VerticalContainer();
        mainContainer.setWidget(container);

        final SimpleContainer imageContainer = new SimpleContainer();
        imageContainer.setStylePrimaryName(STYLE_LOGO_CONTAINER);
        final ImageWidget image = new ImageWidget(IMAGE_LOGO_PATH);
        imageContainer.setWidget(image);
        container.add(imageContainer);

        loginContainer = new VerticalContainer();
        loginContainer.setStylePrimaryName(STYLE_CONTENT_SECTION);

        final SimpleContainer messageContainer = new SimpleContainer();
        messageArea = new MessageArea();
        // Hidden until showErrorMessages makes it visible.
        messageArea.setVisible(false);
        messageContainer.add(messageArea);
        container.add(messageContainer);

        final HTMLWidget titleLabel = new HTMLWidget();
        titleLabel.addStyleName(STYLE_CONTENT_LABEL);
        titleLabel.addStyleName(STYLE_CONTENT_LABEL_TITLE);
        this.titleLabel = titleLabel;
        loginContainer.add(titleLabel);

        final HTMLWidget versionLabel = new HTMLWidget();
        versionLabel.addStyleName(STYLE_CONTENT_LABEL);
        versionLabel.addStyleName(STYLE_CONTENT_LABEL_VERSION);
        this.versionLabel = versionLabel;
        loginContainer.add(versionLabel);

        final SimpleContainer loginBox = new SimpleContainer();
        loginBox.setStylePrimaryName(STYLE_LOGINBOX);
        final Widget loginFormBox = buildLoginFormBox();
        loginBox.add(loginFormBox);
        loginContainer.add(loginBox);

        final HTMLWidget copyrightLabel = new HTMLWidget(messages.loginFormCopyrightLabel());
        copyrightLabel.addStyleName(STYLE_CONTENT_LABEL);
        copyrightLabel.addStyleName(STYLE_CONTENT_LABEL_COPYRIGHT);
        loginContainer.add(copyrightLabel);

        container.add(loginContainer);

        // initWidget is called only after the whole tree, including the login box fields, has been
        // built.
        initWidget(mainContainer);
    }

    /**
     * Builds the login form box.
     * @return the login form box.
     */
    private Widget buildLoginFormBox() {
        final FlexTableContainer table = new FlexTableContainer();

        // User label
        table.setWidget(0, 0, createFormLabel(messages.loginFormUserNameLabel()));

        // User textbox
        userTextBox = new TextBoxWidget();
        userTextBox.addStyleName(STYLE_LOGINBOX_TEXTBOX);
        userTextBox.addStyleName(STYLE_LOGINBOX_TEXTBOX_USER);
        table.setWidget(0, 1, userTextBox);

        // Password label
        table.setWidget(1, 0, createFormLabel(messages.loginFormPasswordLabel()));

        // Password textbox
        passwordTextBox = new PasswordTextBoxWidget();
        passwordTextBox.addStyleName(STYLE_LOGINBOX_TEXTBOX);
        passwordTextBox.addStyleName(STYLE_LOGINBOX_TEXTBOX_PASSWORD);
        // Enter in the password box clicks the login button, so it takes the same path as a click,
        // including clearing old errors.
        passwordTextBox.addKeyPressHandler(new KeyPressHandler() {
            public void onKeyPress(final KeyPressEvent event) {
                handlePasswordBoxKeyPress(event);
            }
        });
        table.setWidget(1, 1, passwordTextBox);

        // Login button
        loginButton = new ButtonWidget(messages.loginFormLoginButtonLabel());
        loginButton.addClickHandler(new ClickHandler() {
            public void onClick(final ClickEvent event) {
                // Errors are cleared before the handlers run, so errors shown by a handler during
                // login stay visible.
                clearErrorMessages();
                handleLoginButtonClick(event);
            }
        });
        table.setWidget(2, 1, loginButton);

        return table;
    }

    /**
     * Creates a label for the form.
     * @param text The text to display.
     * @return The widget.
     */
    private Widget createFormLabel(final String text) {
        final LabelWidget label = new LabelWidget(text);
        label.addStyleName(STYLE_LOGINBOX_LABEL);
        return label;
    }

    /** {@inheritDoc} */
    @Override
    protected void onLoad() {
        super.onLoad();
        // The user name box gets focus each time the form is attached.
        setFocus();
    }

    /**
     * Sets the focus on the first input element.
     */
    public void setFocus() {
        userTextBox.setCursorPos(0);
        userTextBox.setFocus(true);
    }

    /**
     * Sets the application title.
     * @param title The application title.
     */
    public void setApplicationTitle(String title) {
        // Null or blank titles bypass the message format and go to setHTML as they are. Only
        // non-blank titles are wrapped by loginFormTitleLabel.
        if ((title != null) && (title.trim().length() > 0)) {
            title = messages.loginFormTitleLabel(title);
        }
        titleLabel.setHTML(title);
    }

    /**
     * Update the application license state.
     *
     * @param applicationLicensed
     *            Set to true if the application is licensed otherwise false.
     */
    public void setApplicationLicensed(final boolean applicationLicensed) {
        // This is only stored here. It takes effect the next time reset() calls validateLicense.
        this.applicationLicensed = applicationLicensed;
    }

    /**
     * Sets the version string.
     * @param version The version string.
     */
    public void setApplicationVersion(String version) {
        // As with the title, null or blank versions are set as they are, without the version
        // message format.
        if ((version != null) && (version.trim().length() > 0)) {
            version = messages.loginFormVersionLabel(version);
        }
        versionLabel.setHTML(version);
    }

    /**
     * Clears the form by setting the user name and password to empty string, and clearing any error messages.
     */
    public void reset() {
        clearErrorMessages();
        setUserName("");
        setPassword("");
        // The license check runs after clearing, so its expiry message survives the reset. It only
        // ever disables the fields and never re-enables them.
        validateLicense();
    }

    /**
     * Checks the application is licensed or not, if not disable the user and password textbox, login button and display
     * license expired message.
     */
    private void validateLicense() {
        // The flag defaults to false, so calling reset() before setApplicationLicensed(true)
        // disables the form.
        if (!applicationLicensed) {
            List<String> errorMessages = new ArrayList<String>(1);
            errorMessages.add(messages.licenseExpired());
            showErrorMessages(errorMessages);
            userTextBox.setEnabled(false);
            passwordTextBox.setEnabled(false);
            loginButton.setEnabled(false);
        }
    }

    /**
     * Sets the user name that will be displayed on the textbox.
     * @param userName The user name.
     */
    public void setUserName(final String userName) {
        userTextBox.setText(userName);
    }

    /**
     * Sets the password that will be displayed on the textbox.
     * @param password The password.
     */
    public void setPassword(final String password) {
        passwordTextBox.setText(password);
    }

    /**
     * Displays the error messages.
     * @param errorMessages The list of error messages.
     */
    public void showErrorMessages(final List<String> errorMessages) {
        // Messages are joined with newlines and there is no trailing separator: ["a", "b"] gives
        // "a\nb". An empty list still shows the area, with an empty message.
        final StringBuilder buf = new StringBuilder();
        boolean addLine = false;
        for (final String message : errorMessages) {
            if (addLine) {
                buf.append("\n");
            } else {
                addLine = true;
            }
            buf.append(message);
        }
        messageArea.setVisible(true);
        messageArea.setErrorMessage(buf.toString());
    }

    /**
     * Clears the error messages.
     */
    public void clearErrorMessages() {
        messageArea.setVisible(false);
        messageArea.setErrorMessage(null);
    }

    /**
     * Adds a handler to handle the login event.
     * @param handler The handler.
     */
    public void addLoginHandler(final LoginHandler handler) {
        // Null handlers and handlers already registered are ignored, so each handler is called at
        // most once per login.
        if ((handler != null) && (!handlers.contains(handler))) {
            handlers.add(handler);
        }
    }

    /**
     * Removes a handler.
     * @param handler The handler.
     */
    public void removeLoginHandler(final LoginHandler handler) {
        handlers.remove(handler);
    }

    /**
     * Handles the login button click event.
     * @param event The click event.
     */
    private void handleLoginButtonClick(final ClickEvent event) {
        final String userName = userTextBox.getText();
        final String password = passwordTextBox.getText();
        final LoginEvent loginEvent = new LoginEvent(this, userName, password);
        // Handlers are called in registration order, and all of them receive the same event
        // object.
        for (final LoginHandler handler : handlers) {
            handler.onLogin(loginEvent);
        }
    }

    /**
     * Handles the key press event in the password textbox.
     * @param event The key press event.
     */
    private void handlePasswordBoxKeyPress(final KeyPressEvent event) {
        // Only Enter triggers the login. Other keys are left to the text box.
        if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER) {
            loginButton.click();
        }
    }
}
