package com.sysavio.neptune.ui.realm.client.tab.user.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.ui.realm.client.tab.role.UiRole;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUser;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserConfiguration;
import com.sysavio.neptune.ui.realm.client.tab.user.service.UserUiService;
import com.sysavio.neptune.ui.realm.client.tab.user.service.UserUiServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.PasswordTextBoxWidget;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Form where an administrator creates or edits a user: account, password, active flag, roles and
 * personal data. It is used for local users, and for external users, whose personal data comes
 * from the external realm and cannot be changed here.
 * <p/>
 * The save and cancel buttons are added to the buttons area of the given container. A successful
 * save fires a {@link ViewCommitEvent} with the saved user; cancel fires a {@link ViewCancelEvent}.
 * Error messages are shown in the message area of the container.
 */
public class UserForm extends Composite implements HasViewCommitHandlers<UiUser>, HasViewCancelHandlers {

    /** The style of this form. */
    private static final String STYLE_NAME = "realm-UserForm";
    private static final String STYLE_ROLES_PANEL = STYLE_NAME + "-rolesPanel";
    private static final String STYLE_ROLES_LIST_BOX = "nwt-FormContainer-value-roles-ListBox";

    private final UiUserConfiguration configuration;
    private final boolean readOnly;
    private final ResizableContainer container;
    private UiUser user;

    private final VerticalPanel mainPanel = new VerticalPanel();
    private final FormContainer formContainer = new FormContainer(HasHorizontalAlignment.ALIGN_LEFT);

    private final TextBoxWidget userNameBox = new TextBoxWidget();
    /**
     * These stay null unless their rows are built. The two password boxes are created together, so
     * checking one stands for both.
     */
    private CheckBoxWidget externalAuthCheckBox = null;
    private PasswordTextBoxWidget passwordTextBox1 = null;
    private PasswordTextBoxWidget passwordTextBox2 = null;
    private final CheckBoxWidget activeCheckBox = new CheckBoxWidget();
    private final TextBoxWidget firstNameTextBox = new TextBoxWidget();
    private final TextBoxWidget lastNameTextBox = new TextBoxWidget();
    private final TextBoxWidget emailTextBox = new TextBoxWidget();
    private final TextBoxWidget employeeIdTextBox = new TextBoxWidget();
    private final TextBoxWidget departmentTextBox = new TextBoxWidget();
    private final TextBoxWidget locationTextBox = new TextBoxWidget();
    private final TextBoxWidget phoneTextBox = new TextBoxWidget();
    private final TextBoxWidget extensionTextBox = new TextBoxWidget();

    /**
     * Roles the user holds (applied) and the other roles (excluded). Each list box shows the names
     * of the roles in the list beside it, in the same order.
     */
    private final ListBox appliedRolesListBox = new ListBox();
    private final ListBox excludedRolesListBox = new ListBox();
    private final List<UiRole> appliedRoles = new ArrayList<UiRole>();
    private final List<UiRole> excludedRoles = new ArrayList<UiRole>();
    private ButtonWidget addRoleButton;
    private ButtonWidget removeRoleButton;

    private final ButtonWidget saveButton;
    private final ButtonWidget cancelButton;

    /**
     * Messages shown in the container, so that a message can be appended to the ones shown.
     */
    private final List<String> errorMessages = new ArrayList<String>();

    private final BusyIndicator busyIndicator = new BusyIndicator(this);
    private final RealmConstants constants = GWT.create(RealmConstants.class);
    private UserUiServiceAsync service;

    /**
     * Builds the form for the given user.
     *
     * @param configuration the user configuration of the realm
     * @param user the user to edit; a user without an assigned key is created on save
     * @param readOnly true to show the user without any way to change it
     * @param container the container showing this form, for its buttons and message area
     */
    public UserForm(UiUserConfiguration configuration, UiUser user, boolean readOnly, ResizableContainer container) {
        this.configuration = configuration;
        this.user = user;
        this.readOnly = readOnly;
        this.container = container;

        mainPanel.setStyleName(STYLE_NAME);
        mainPanel.add(formContainer);
        initWidget(mainPanel);

        String userTab = MessageBundleUtil.getAdminLocaleLabel("userTab", constants.userTab());
        saveButton = new ButtonWidget(MessageBundleUtil.getAdminLocaleLabel("saveButton", constants.saveButton()), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                handleSaveButtonClick();
            }
        });
        saveButton.removeStyleName("gwt-Button");
        saveButton.addStyleName("ebBtn");
        saveButton.addStyleName("ebBtn_color_green");
        saveButton.addStyleName("save_button_icon");
        saveButton.setVisible(!readOnly);
        container.addButton(userTab, saveButton);

        cancelButton = new ButtonWidget(MessageBundleUtil.getAdminLocaleLabel("cancelButton", constants.cancelButton()), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                handleCancelButtonClick();
            }
        });
        cancelButton.removeStyleName("gwt-Button");
        cancelButton.addStyleName("ebBtn");
        container.addButton(userTab, cancelButton);

        initialize();
        updateView();
        loadRoles();
    }

    /**
     * Returns the user shown by this form, which is the saved user once a save succeeded.
     */
    public UiUser getUser() {
        return user;
    }

    public ButtonWidget getSaveButton() {
        return saveButton;
    }

    public ButtonWidget getCancelButton() {
        return cancelButton;
    }

    /**
     * Show an error message.
     *
     * @param message The error message.
     * @param append If we want to append or not the existing error messages.
     */
    public void showErrorMessage(String message, boolean append) {
        if (!append) {
            errorMessages.clear();
        }
        errorMessages.add(message != null ? message : "");

        StringBuilder sb = new StringBuilder();
        for (String errorMessage : errorMessages) {
            if (sb.length() > 0) {
                sb.append("<br>");
            }
            sb.append(SafeHtmlUtils.htmlEscape(errorMessage));
        }
        container.setErrorHTML(sb.toString());
    }

    /**
     * Clear all error messages.
     */
    public void clearErrorMessages() {
        errorMessages.clear();
        container.reset();
    }

    @Override
    public HandlerRegistration addViewCommitHandler(ViewCommitHandler<UiUser> handler) {
        return addHandler(handler, ViewCommitEvent.getType());
    }

    @Override
    public HandlerRegistration addViewCancelHandler(ViewCancelHandler handler) {
        return addHandler(handler, ViewCancelEvent.getType());
    }

    /**
     * Builds the rows of the form. The order of addRow calls sets the layout.
     */
    private void initialize() {
        boolean creating = !user.getKey().isValueAssigned();

        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("userName", constants.userName()), userNameBox, creating && !isExternalUser());

        boolean showExternalAuthentication = canShowExternalAuthenticationCheckbox();
        if (showExternalAuthentication) {
            externalAuthCheckBox = new CheckBoxWidget();
            externalAuthCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
                @Override
                public void onValueChange(ValueChangeEvent<Boolean> event) {
                    handleExternalAuthCheckBoxValueChange(event.getValue());
                }
            });
            formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("externalAuthentication", constants.externalAuthentication()), externalAuthCheckBox);
        }

        // External LDAP users never get password rows. When the external authentication check box
        // is shown, the rows are built and hidden while it is checked.
        if ((showPasswordFields() || showExternalAuthentication) && !user.isExternalLdapUser()) {
            passwordTextBox1 = new PasswordTextBoxWidget();
            passwordTextBox1.setStyleName("table-general-formtextbox");
            formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("password", constants.password()), passwordTextBox1, creating);
            passwordTextBox2 = new PasswordTextBoxWidget();
            passwordTextBox2.setStyleName("table-general-formtextbox");
            formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("reenterPassword", constants.reenterPassword()), passwordTextBox2, creating);
        }

        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("isActive", constants.isActive()), activeCheckBox);
        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("roles", constants.roles()), createRolesPanel(), false);

        // The personal data of external users comes from the external realm.
        boolean required = !isExternalUser();
        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("firstName", constants.firstName()), firstNameTextBox, required);
        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("lastName", constants.lastName()), lastNameTextBox, required);
        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("email", constants.email()), emailTextBox, required);
        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("employeeId", constants.employeeId()), employeeIdTextBox);
        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("department", constants.department()), departmentTextBox);
        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("location", constants.location()), locationTextBox);
        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("phone", constants.phone()), phoneTextBox);
        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("extension", constants.extension()), extensionTextBox);
    }

    /**
     * Builds the two role lists with the buttons that move the selected roles between them.
     */
    private HorizontalPanel createRolesPanel() {
        HorizontalPanel rolesPanel = new HorizontalPanel();
        rolesPanel.setStyleName(STYLE_ROLES_PANEL);
        rolesPanel.setSpacing(10);
        rolesPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

        excludedRolesListBox.setMultipleSelect(true);
        excludedRolesListBox.setVisibleItemCount(10);
        excludedRolesListBox.setStyleName(STYLE_ROLES_LIST_BOX);
        appliedRolesListBox.setMultipleSelect(true);
        appliedRolesListBox.setVisibleItemCount(10);
        appliedRolesListBox.setStyleName(STYLE_ROLES_LIST_BOX);

        VerticalPanel excludedPanel = new VerticalPanel();
        excludedPanel.add(new HTML(MessageBundleUtil.getAdminLocaleLabel("excludedRoles", constants.excludedRoles())));
        excludedPanel.add(excludedRolesListBox);
        rolesPanel.add(excludedPanel);

        addRoleButton = new ButtonWidget(">", new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                moveSelectedRoles(excludedRolesListBox, excludedRoles, appliedRolesListBox, appliedRoles);
            }
        });
        addRoleButton.removeStyleName("gwt-Button");
        addRoleButton.addStyleName("ebBtn");
        removeRoleButton = new ButtonWidget("<", new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                moveSelectedRoles(appliedRolesListBox, appliedRoles, excludedRolesListBox, excludedRoles);
            }
        });
        removeRoleButton.removeStyleName("gwt-Button");
        removeRoleButton.addStyleName("ebBtn");
        VerticalPanel buttonsPanel = new VerticalPanel();
        buttonsPanel.setSpacing(5);
        buttonsPanel.add(addRoleButton);
        buttonsPanel.add(removeRoleButton);
        rolesPanel.add(buttonsPanel);

        VerticalPanel appliedPanel = new VerticalPanel();
        appliedPanel.add(new HTML(MessageBundleUtil.getAdminLocaleLabel("appliedRoles", constants.appliedRoles())));
        appliedPanel.add(appliedRolesListBox);
        rolesPanel.add(appliedPanel);

        return rolesPanel;
    }

    /**
     * Fills the fields from the user and enables the ones that may be changed.
     */
    private void updateView() {
        boolean creating = !user.getKey().isValueAssigned();

        userNameBox.setText(user.getUserName());
        if (externalAuthCheckBox != null) {
            externalAuthCheckBox.setValue(user.isExternallyAuthenticated());
        }
        if (passwordTextBox1 != null) {
            passwordTextBox1.setText("");
            passwordTextBox2.setText("");
        }
        activeCheckBox.setValue(user.isActive());
        firstNameTextBox.setText(user.getFirstName());
        lastNameTextBox.setText(user.getLastName());
        emailTextBox.setText(user.getEmail());
        employeeIdTextBox.setText(user.getEmployeeId());
        departmentTextBox.setText(user.getDepartment());
        locationTextBox.setText(user.getLocation());
        phoneTextBox.setText(user.getPhone());
        extensionTextBox.setText(user.getExtension());

        appliedRoles.clear();
        appliedRolesListBox.clear();
        for (UiRole role : user.getRoles()) {
            appliedRoles.add(role);
            appliedRolesListBox.addItem(role.getName());
        }

        if (externalAuthCheckBox != null) {
            // Shows or hides the password rows to match the loaded value.
            handleExternalAuthCheckBoxValueChange(externalAuthCheckBox.getValue());
        }

        // The user name is chosen only when a local user is created, and whether a user
        // authenticates externally only at creation time.
        boolean dataEnabled = !readOnly && !isExternalUser() && !user.isExternalLdapUser();
        userNameBox.setEnabled(!readOnly && creating && !isExternalUser());
        if (externalAuthCheckBox != null) {
            externalAuthCheckBox.setEnabled(!readOnly && creating);
        }
        if (passwordTextBox1 != null && readOnly) {
            passwordTextBox1.setEnabled(false);
            passwordTextBox2.setEnabled(false);
        }
        activeCheckBox.setEnabled(!readOnly);
        firstNameTextBox.setEnabled(dataEnabled);
        lastNameTextBox.setEnabled(dataEnabled);
        emailTextBox.setEnabled(dataEnabled);
        employeeIdTextBox.setEnabled(dataEnabled);
        departmentTextBox.setEnabled(dataEnabled);
        locationTextBox.setEnabled(dataEnabled);
        phoneTextBox.setEnabled(dataEnabled);
        extensionTextBox.setEnabled(dataEnabled);

        // The roles of an external LDAP user come from the external realm.
        boolean rolesEnabled = !readOnly && !user.isExternalLdapUser();
        appliedRolesListBox.setEnabled(rolesEnabled);
        excludedRolesListBox.setEnabled(rolesEnabled);
        addRoleButton.setEnabled(rolesEnabled);
        removeRoleButton.setEnabled(rolesEnabled);
    }

    /**
     * Loads all roles and lists the ones the user does not hold as excluded roles. A read-only
     * form shows the applied roles only.
     */
    private void loadRoles() {
        if (readOnly) {
            return;
        }

        busyIndicator.center();
        getService().getRoles(new NeptuneAsyncCallback<List<UiRole>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                showErrorMessage(caught.getLocalizedMessage(), true);
            }

            @Override
            public void onNeptuneSuccess(List<UiRole> roles) {
                busyIndicator.hide();
                excludedRoles.clear();
                excludedRolesListBox.clear();
                for (UiRole role : roles) {
                    // Roles compare by id.
                    if (!appliedRoles.contains(role)) {
                        excludedRoles.add(role);
                        excludedRolesListBox.addItem(role.getName());
                    }
                }
            }
        });
    }

    /**
     * Moves the roles selected in one list box to the end of the other one.
     */
    private void moveSelectedRoles(ListBox fromListBox, List<UiRole> fromRoles, ListBox toListBox, List<UiRole> toRoles) {
        List<UiRole> moved = new ArrayList<UiRole>();
        // Backwards, so that removing an item does not shift the ones still to be checked.
        for (int i = fromListBox.getItemCount() - 1; i >= 0; i--) {
            if (fromListBox.isItemSelected(i)) {
                moved.add(0, fromRoles.remove(i));
                fromListBox.removeItem(i);
            }
        }
        for (UiRole role : moved) {
            toRoles.add(role);
            toListBox.addItem(role.getName());
        }
    }

    /**
     * A user counts as external only when the external key is non-null and non-empty.
     */
    private boolean isExternalUser() {
        return user.getExternalKey() != null && !user.getExternalKey().isEmpty();
    }

    /**
     * In hybrid mode a local user may authenticate with the external system; this is chosen when
     * the user is created.
     */
    private boolean canShowExternalAuthenticationCheckbox() {
        return configuration.isHybridMode() && configuration.isCreateInternalUserAllowed() && !isExternalUser();
    }

    private boolean showPasswordFields() {
        return !isExternalUser() && !user.isExternallyAuthenticated();
    }

    /**
     * Enables and shows the password fields only when the user does not authenticate externally.
     *
     * @param value The value of the external authentication checkbox.
     */
    private void handleExternalAuthCheckBoxValueChange(Boolean value) {
        boolean passwordAllowed = value == null || !value;
        if (passwordTextBox1 != null) {
            // Row indexes are looked up each time, since the rows may move.
            passwordTextBox1.setText("");
            passwordTextBox1.setEnabled(passwordAllowed && !readOnly);
            formContainer.setFieldRowVisible(formContainer.getFieldRowIndex(passwordTextBox1), passwordAllowed);
            passwordTextBox2.setText("");
            passwordTextBox2.setEnabled(passwordAllowed && !readOnly);
            formContainer.setFieldRowVisible(formContainer.getFieldRowIndex(passwordTextBox2), passwordAllowed);
        }
    }

    /**
     * Only the password match is checked here; the service validates the rest.
     */
    private boolean isFormValid() {
        if (passwordTextBox1 != null && passwordTextBox1.isEnabled()) {
            String password1 = passwordTextBox1.getText();
            String password2 = passwordTextBox2.getText();
            if (!password1.equals(password2)) {
                showErrorMessage(MessageBundleUtil.getAdminLocaleLabel("passwordsDontMatchError", constants.passwordsDontMatchError()), false);
                passwordTextBox1.setText("");
                passwordTextBox2.setText("");
                return false;
            }
        }
        return true;
    }

    /**
     * Validates the form and sends the user built from it to the service.
     */
    private void handleSaveButtonClick() {
        clearErrorMessages();

        if (!isFormValid()) {
            return;
        }

        UiUser userToSave = new UiUser();
        userToSave.setId(user.getId());
        userToSave.setExternalKey(user.getExternalKey());
        userToSave.setAdminUser(user.isAdminUser());
        String userName = userNameBox.getText();
        userToSave.setUserName(userName != null ? userName.trim() : null);
        if (externalAuthCheckBox != null) {
            userToSave.setExternallyAuthenticated(externalAuthCheckBox.getValue());
        } else {
            userToSave.setExternallyAuthenticated(user.isExternallyAuthenticated());
        }
        // A blank password means no change; a disabled password box is ignored.
        if (passwordTextBox1 != null && passwordTextBox1.isEnabled() && passwordTextBox1.getText().length() > 0) {
            userToSave.setPassword(passwordTextBox1.getText());
            userToSave.setChangePassword(true);
        }
        userToSave.setActive(activeCheckBox.getValue());
        userToSave.getRoles().addAll(appliedRoles);
        userToSave.setFirstName(firstNameTextBox.getText());
        userToSave.setLastName(lastNameTextBox.getText());
        userToSave.setEmail(emailTextBox.getText());
        userToSave.setEmployeeId(employeeIdTextBox.getText());
        userToSave.setDepartment(departmentTextBox.getText());
        userToSave.setLocation(locationTextBox.getText());
        userToSave.setPhone(phoneTextBox.getText());
        userToSave.setExtension(extensionTextBox.getText());

        busyIndicator.center();
        getService().saveUser(userToSave, new NeptuneAsyncCallback<UiUser>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                handleSaveUserFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(UiUser result) {
                busyIndicator.hide();
                user = result;
                fireEvent(new ViewCommitEvent<UiUser>(result));
            }
        });
    }

    private void handleSaveUserFailure(Throwable error) {
        if (error instanceof ValidationException) {
            List<String> messages = ((ValidationException) error).getLocalizedValidationMessages();
            errorMessages.clear();
            if (messages != null) {
                errorMessages.addAll(messages);
            }
            StringBuilder sb = new StringBuilder();
            for (String message : errorMessages) {
                sb.append(SafeHtmlUtils.htmlEscape(message)).append("<br>");
            }
            container.setErrorHTML(sb.toString());
        } else {
            showErrorMessage(error.getLocalizedMessage(), false);
        }
    }

    private void handleCancelButtonClick() {
        clearErrorMessages();
        fireEvent(new ViewCancelEvent());
    }

    private UserUiServiceAsync getService() {
        if (service == null) {
            service = GWT.create(UserUiService.class);
        }
        return service;
    }
}
