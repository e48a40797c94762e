/*
 * Shows the logged-in user's own profile in a form and sends their edits back to the server.
 * setWidgetAnchor clears messages and asks the private getCurrentUser for the user. That method
 * loads the user configuration and then the user, and keeps both in fields for later calls. On the
 * first successful load, initialize builds the form rows once. Each time, updateView copies the
 * user into the widgets and sets which ones can be edited. Saving builds a new UiUser from the
 * widgets and sends it to modifyUserProfile. On success the returned user replaces the cached one,
 * the form rows are adjusted and a ViewCommitEvent is fired.
 */
package com.sysavio.neptune.ui.realm.client.tab.user.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.ui.realm.client.i18n.RealmMessages;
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
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.PasswordTextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCommitEvent;

import java.util.List;

/**
 * Profile form where the current user views and edits his own data.
 */
public class UserProfileView extends LazyView {
	
	private static final String STYLE_HEADER_IMAGE = "nwt-HeaderPanel-image";
	private static final String USER_IMAGE_URL 		= "neptune_framework/images/ico_admin.png";
	
	private final VerticalPanel mainPanel = new VerticalPanel();
	
	private HeaderPanel headerPanel = new HeaderPanel("");
	private FormContainer formContainer = new FormContainer(HasHorizontalAlignment.ALIGN_LEFT);
	protected MessageArea messageArea = new MessageArea();
	
	private TextBoxWidget userNameBox = new TextBoxWidget();   
	/**
	 * Stays null unless initialize creates it, and handleSaveUserSuccess may set it back to null,
	 * so every use checks for null first.
	 */
	private CheckBoxWidget externalAuthCheckBox = null;
	/**
	 * The two password boxes are created together and removed together, so code that finds
	 * passwordTextBox1 non-null also uses passwordTextBox2.
	 */
	private PasswordTextBoxWidget passwordTextBox1 = null;
	private PasswordTextBoxWidget passwordTextBox2 = null;
	private ListBoxWidget<UiRole> selectedRolesListBox = new ListBoxWidget<UiRole>();  
	private TextBoxWidget firstNameTextBox = new TextBoxWidget();
	private TextBoxWidget lastNameTextBox = new TextBoxWidget();
	private TextBoxWidget emailTextBox = new TextBoxWidget();
	private TextBoxWidget employeeIdTextBox  = new TextBoxWidget();
	private TextBoxWidget departmentTextBox = new TextBoxWidget();
	private TextBoxWidget locationTextBox = new TextBoxWidget();
	private TextBoxWidget phoneTextBox = new TextBoxWidget();
	private TextBoxWidget extensionTextBox = new TextBoxWidget();
	/**
	 * Created only in initialize, so it is null until the first load of the user succeeds;
	 * updateView and getSaveButton depend on that having happened.
	 */
	private ButtonWidget saveButton;
	
    private BusyIndicator busyIndicator = new BusyIndicator(this);
    
    private final RealmMessages messages = GWT.create(RealmMessages.class);
    private final RealmConstants constants = GWT.create(RealmConstants.class);
    
    /** The style of this form. */
    private static final String STYLE_NAME = "realm-UserForm";
    
    protected static final String STYLE_NAME_MESSAGE_AREA = "nwt-reszc-messageArea";
    
    /**
     * Set by the private getCurrentUser before the user is requested; initialize reads it to
     * choose which rows to build.
     */
    private UiUserConfiguration configuration;
    /**
     * Cached current user; initialize, updateView and the save path all read it without a null
     * check, so they run only after a successful load.
     */
    private UiUser user;
    
    /**
     * Created on first use by getService and reused for every later call.
     */
    private UserUiServiceAsync service;
   
    /**
     * Guards initialize, which appends rows to formContainer and would duplicate them if it ran on
     * every anchor change.
     */
    private boolean inited;
    
	
	public UserProfileView() {
		addStyleName(STYLE_NAME);
	}
	
	@Override
	protected Widget createWidget() {
		mainPanel.setStyleName(STYLE_NAME);
		mainPanel.add(formContainer);
		return mainPanel;
	}
	
	/**
	 * Runs on each navigation to this view; after the first load, the private getCurrentUser
	 * answers from the cached fields without calling the server.
	 */
	@Override
    protected void setWidgetAnchor(String anchor) {
		
		reset();
		
    	// Invoke service (async)
		getCurrentUser(new NeptuneAsyncCallback<UiUser>(){
			
			// Left empty because the private getCurrentUser has already shown an error message
			// before it forwards the failure here.
			@Override
			public void onNeptuneFailure(Throwable caught) {
			}
			
			@Override
			public void onNeptuneSuccess(UiUser result) {
				// initialize must run before updateView, because updateView uses widgets such as
				// saveButton that only initialize creates.
				if (!inited) {
					initialize();
					inited = true;
				}
				updateView();
			}
    	});
        
    }
	
	private UserUiServiceAsync getService() {
        if (service == null) {
            service = GWT.create(UserUiService.class);
        }
        return service;
    }
	
	/**
     * Return current user, if there is any.
     */
    public UiUser getCurrentUser() {
    	// Returns the cached user, which is null until a load succeeds; unlike the private
    	// overload, this never contacts the server.
    	return user;
    }
	
	/**
     * Reset the view states.
     */
    public void reset() {
        clearErrorMessages();
    }
    
    /**
     * Show errors messages to this view.
     *
     * @param messages The list of error messages.
     * @param append If we want to append or not to the existing error messages.
     */
    public void showErrorMessages(List<String> messages, boolean append) {
        // When append is false the messages are cleared once here; each message is then passed
        // with append set to true, so one message does not clear the ones before it.
        if (!append)
            clearErrorMessages();

        for (String message : messages) {
            showErrorMessage(message, true);
        }
    }

    /**
     * Show an error messages to this view.
     *
     * @param message The error message.
     * @param append If we want to append or not the existing error message.
     */
    public void showErrorMessage(String message, boolean append) {
        if (!append)
            clearErrorMessages();

        messageArea.setErrorMessage(message);
    }
    
    /**
     * Clear all error messages
     */
    public void clearErrorMessages() {
        messageArea.reset();
    }
	
	 /**
	  * Reads both configuration and user, so it may only run after both are loaded. Rows are added
	  * in a fixed order: user name, the optional external-authentication checkbox, the optional
	  * password pair, roles, then the personal fields.
	  */
	 private void initialize() {
		mainPanel.addStyleName(STYLE_NAME);
		    
        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("userName", constants.userName()), userNameBox, false);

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
        // Password rows are built when the user may hold a password or the checkbox is shown, but
        // never for an external LDAP user. Example: in hybrid mode, an externally authenticated
        // user with no external key gets the checkbox, and so gets the rows too; updateView then
        // hides them while the box is checked.
        if ((showPasswordFields() || showExternalAuthentication) && (!isExternalLdapUser())) { // test if user is external LDAP so we don't show password fields if true
        	passwordTextBox1 = new PasswordTextBoxWidget();
        	passwordTextBox1.setStyleName("table-general-formtextbox");
        	formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("password", constants.password()), passwordTextBox1, false);
        	passwordTextBox2 = new PasswordTextBoxWidget();
        	passwordTextBox2.setStyleName("table-general-formtextbox");
        	formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("reenterPassword", constants.reenterPassword()), passwordTextBox2, false);
        }
        
        // Read-only list box with the roles applied to the user.
       	HorizontalPanel rolesBox = createDialogBox();
    	formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("roles", constants.roles()),rolesBox, false);
    	
    	// Users with an external key get first name, last name and email rows that are not marked
    	// as required.
    	boolean required = true;
    	if (isExternalUser()) {
    		required = false;
    	}
        
    	formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("firstName", constants.firstName()), firstNameTextBox, required);
        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("lastName", constants.lastName()), lastNameTextBox, required);
        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("email", constants.email()), emailTextBox, required);
        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("employeeId", constants.employeeId()), employeeIdTextBox);
        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("department", constants.department()), departmentTextBox);
        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("location", constants.location()), locationTextBox);
        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("phone", constants.phone()), phoneTextBox);
        formContainer.addRow(MessageBundleUtil.getAdminLocaleLabel("extension", constants.extension()), extensionTextBox);
        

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
        
        Image image = new Image(USER_IMAGE_URL);
        image.setStyleName(STYLE_HEADER_IMAGE);
        headerPanel.setImage(image);
        formContainer.addButton(saveButton);
        
        mainPanel.add(headerPanel);
        mainPanel.add(messageArea);
        mainPanel.add(formContainer);
        
    }
	 
	/**
	 * True only when the cached user has a non-null, non-empty external key.
	 */
	private boolean isExternalUser() {
		if (user.getExternalKey() == null || user.getExternalKey().isEmpty())
			return false;
		else 
			return true;
	}
	
	 /**
     * If the realm is working in "hybrid" mode, the user may or may not be
     * authenticated by an external authentication system.  If so, whether the
     * user authenticates externally is configured at user creation time, and
     * may not later be modified.
     */
    private boolean canShowExternalAuthenticationCheckbox() {
    	// The checkbox needs hybrid mode, permission to create internal users, and a user with no
    	// external key; if either setting is off it is never shown.
    	if (configuration.isHybridMode() && configuration.isCreateInternalUserAllowed()) {
    		return !isExternalUser();
    	} else {
    		return false;
    	}
    }
    
    /**
     * No password fields for users with an external key or for users who authenticate externally.
     */
    private boolean showPasswordFields() {
    	boolean result = true;
    	if (isExternalUser() || user.isExternallyAuthenticated()) {
    		result = false;
    	}
    	return result;
    }
    
	/**
	 * Sets the widgets from the cached user; the password boxes are cleared so a previously typed
	 * password is not carried into the next save.
	 */
	private void updateView() {
		userNameBox.setText(user.getUserName());
		if (externalAuthCheckBox != null) {
			externalAuthCheckBox.setValue(user.isExternallyAuthenticated());
		}
		if (passwordTextBox1 != null && passwordTextBox2 != null) {
			passwordTextBox1.setText("");
			passwordTextBox2.setText("");
		}
		
		
		firstNameTextBox.setText(user.getFirstName());
		lastNameTextBox.setText(user.getLastName());
		emailTextBox.setValue(user.getEmail());
		employeeIdTextBox.setValue(user.getEmployeeId());
		departmentTextBox.setValue(user.getDepartment());
		locationTextBox.setValue(user.getLocation());
		phoneTextBox.setValue(user.getPhone());
		extensionTextBox.setValue(user.getExtension());
		
		headerPanel.setLabel(MessageBundleUtil.getAdminLocaleLabel("userEditHeading", constants.userEditHeading()) + user.getUserName());
		
		// Applies the checkbox state again so the password rows are shown or hidden to match the
		// user that was just loaded.
		if (externalAuthCheckBox != null) {
			handleExternalAuthCheckBoxValueChange(externalAuthCheckBox.getValue());
		}
		// Users with an external key and external LDAP users get a read-only form, including a
		// disabled save button, so handleSaveButtonClick cannot run for them.
		boolean enabled = true;
		if (isExternalUser() || isExternalLdapUser()) {
			enabled = false;
		}
		firstNameTextBox.setEnabled(enabled);
		lastNameTextBox.setEnabled(enabled);
		emailTextBox.setEnabled(enabled);
		employeeIdTextBox.setEnabled(enabled);
		departmentTextBox.setEnabled(enabled);
		locationTextBox.setEnabled(enabled);
		phoneTextBox.setEnabled(enabled);
		extensionTextBox.setEnabled(enabled);
		saveButton.setEnabled(enabled);
		// User name, roles and employee ID are always read-only; the employee ID line overrides
		// the earlier setEnabled call on the same box.
		userNameBox.setEnabled(false);
		selectedRolesListBox.setEnabled(false);
		employeeIdTextBox.setEnabled(false);

	}
	
	/**
	 * The user has clicked the saveButton. Validate the data on the form.
	 * If valid, send it to the service to modify the profile.
	 * Otherwise, show error messages.
	 */
	private void handleSaveButtonClick() {
        clearErrorMessages();

        if (!isFormValid()) {
            return;
        }

        // A new object is built instead of changing the cached user, so a failed save leaves the
        // cached user as it was.
        final UiUser userToSave = new UiUser();
        String userName = userNameBox.getText();
        if(userName != null)
        	userName = userName.trim();
        userToSave.setUserName(userName);
        // Without a checkbox, the stored flag is sent back unchanged, so the user cannot change it
        // from this form.
        if (externalAuthCheckBox != null) {
        	userToSave.setExternallyAuthenticated(externalAuthCheckBox.getValue());
        } else {
        	userToSave.setExternallyAuthenticated(user.isExternallyAuthenticated());
        }
        String password = null;
        // The password is read only while its box is enabled; a checked external-authentication
        // box disables it, so no password is sent then.
        if(passwordTextBox1 != null && passwordTextBox1.isEnabled()) {
        	password = passwordTextBox1.getText();
        }
        // An empty password means no password change: neither the password nor the change flag is
        // set on the object sent.
        if (!isBlankPassword(password)) {
        	userToSave.setPassword(password);
        	userToSave.setChangePassword(true);
        }
        // The read-only list box holds the roles loaded in createDialogBox, so the user's existing
        // roles are sent back as they are.
        for (UiRole role: selectedRolesListBox.getAllItems()) {
            userToSave.getRoles().add(role);
        }
        userToSave.setFirstName(firstNameTextBox.getText());
        userToSave.setLastName(lastNameTextBox.getText());
        userToSave.setEmail(emailTextBox.getText());
        userToSave.setEmployeeId(employeeIdTextBox.getText());
        userToSave.setDepartment(departmentTextBox.getText());
        userToSave.setLocation(locationTextBox.getText());
        userToSave.setPhone(phoneTextBox.getText());
        userToSave.setExtension(extensionTextBox.getText());
        // ID, external key and admin flag have no widgets, so they are copied from the cached user
        // to identify the record and keep those values.
        userToSave.setId(user.getId());
        userToSave.setExternalKey(user.getExternalKey());
        userToSave.setAdminUser(user.isAdminUser());

        // On failure the error is shown; on success the saved user replaces the current one.
        busyIndicator.center();
        // Both callbacks hide the busy indicator that was shown just before this call.
        getService().modifyUserProfile(userToSave, new NeptuneAsyncCallback<UiUser>() {

            @Override
			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				handleSaveUserFailure(caught);
			}
            
            @Override
            public void onNeptuneSuccess(UiUser result) {
            	busyIndicator.hide();
            	messageArea.setInfoMessage(constants.profileSaved());
            	handleSaveUserSuccess(result);
            }

        });

    }
	
	 /**
	  * Fills the roles list from user.getRoles() once, when initialize runs; updateView does not
	  * refill it, so it keeps showing the roles from that first load.
	  */
	 private HorizontalPanel createDialogBox() {

	    	HorizontalPanel dialogContents = new HorizontalPanel();

	        dialogContents.setWidth("50em");
	        dialogContents.setHeight("15em");
	        
	        dialogContents.setSpacing(10);
	        
	        selectedRolesListBox.setStyleName("nwt-FormContainer-value-roles-ListBox");
	         // Use the contextual CSS classes
            selectedRolesListBox.setVisibleItemCount(10);
            for (UiRole role: user.getRoles()) {
        		selectedRolesListBox.addItem(role.getName(), role);
        	}
	        
	        VerticalPanel multiBoxPanel = new VerticalPanel();
	        multiBoxPanel.setSpacing(10);
	        multiBoxPanel.add(new HTML(MessageBundleUtil.getAdminLocaleLabel("appliedRoles", constants.appliedRoles())));
	        multiBoxPanel.add(selectedRolesListBox);
            dialogContents.add(multiBoxPanel);
	         
	        return dialogContents;
	    }
	
	 /**
	  * The only check is that the two passwords match, and only while the first box is enabled.
	  * Example: "abc" against "abd" shows the mismatch error, clears both boxes and returns false;
	  * two empty boxes pass, and the save then sends no password.
	  */
	 private boolean isFormValid() {
		 // Check if the two passwords match
		 	if (passwordTextBox1 != null && passwordTextBox1.isEnabled()) {
		        String password1 = passwordTextBox1.getText();
		        String password2 = passwordTextBox2.getText();
		        if (!same(password1, password2)) {
		            showErrorMessage(MessageBundleUtil.getAdminLocaleLabel("passwordsDontMatchError", constants.passwordsDontMatchError()), false);
		            // Clear the password fields.
		            passwordTextBox1.setText("");
		            passwordTextBox2.setText("");
		            return false;
		        }
		 	}
	        
	        return true;
	    }
	 
	 /**
	  * Null-safe equality: two nulls are equal, and a null never equals a non-null string.
	  */
	 private boolean same (String s1, String s2) {
	    	if (s1 == null) {
	    		if (s2 == null) {
	    			return true;
	    		} else {
	    			return false;
	    		}
	    	} else {
	    		return s1.equals(s2);
	    	}
	    }
	 
	 /**
	  * Only null or zero length counts as blank; a password of spaces alone is sent as a password
	  * change.
	  */
	 private boolean isBlankPassword (String password) {
		 if (password == null || password.length() == 0)
			 return true;
		 return false;
	 }
	 
	 private boolean isExternalLdapUser () {
		 return user.isExternalLdapUser();
	 }
	 
	 
	/**
	 * Enables and shows the password fields only when the user does not authenticate externally.
	 * @param value The value of the external authentication checkbox.
	 */
	private void handleExternalAuthCheckBoxValueChange(Boolean value) {
		// A null value counts as unchecked, so the passwords stay allowed.
		boolean passwordAllowed = true;
		if (value != null && value) {
			passwordAllowed = false;
		}
		// Both boxes are cleared as well as toggled, so text typed before the box was checked is
		// not sent later; each row is looked up by its widget, so its position does not matter.
		if (passwordTextBox1 != null) {
			passwordTextBox1.setText("");
			passwordTextBox1.setEnabled(passwordAllowed);
			int index = formContainer.getFieldRowIndex(passwordTextBox1);
			formContainer.setFieldRowVisible(index, passwordAllowed);
			passwordTextBox2.setText("");
			passwordTextBox2.setEnabled(passwordAllowed);
			index = formContainer.getFieldRowIndex(passwordTextBox2);
			formContainer.setFieldRowVisible(index, passwordAllowed);
		} 
		
	}
	
	/**
	 * Validation messages are joined as HTML lines. Example: messages "A" and "B" become
	 * "A<br>B<br>". Other errors are shown as plain text from their localized message.
	 */
	private void handleSaveUserFailure(Throwable error) {
		if (error instanceof ValidationException) {
			StringBuilder sb = new StringBuilder();
			ValidationException ve = (ValidationException) error;
			for (String message : ve.getLocalizedValidationMessages()) {
				sb.append(message);
				sb.append("<br>");
			}
			messageArea.setErrorHTML(sb.toString());
			
		} else {
			messageArea.setErrorMessage(error.getLocalizedMessage());
		}
	}
	
	/**
	 * Replaces the cached user with the one the server returned and redraws the form before the
	 * rows are adjusted.
	 */
	private void handleSaveUserSuccess(UiUser savedUser) {
		this.user = savedUser;
		// There are some fields that now have to be hidden (if the corresponding checkbox is checked)
		updateView();
		// (Make the userName field optional now)
		int index = formContainer.getFieldRowIndex(userNameBox);
		formContainer.setFieldRequired(index, false);
		
		// The externalAuthCheckBox field doesn't always appear. So remove it now if necessary:
		if (externalAuthCheckBox != null) {
			// Settings may now rule out the checkbox, for example when the saved user has an
			// external key. The row is removed and the field set to null, so the null checks
			// elsewhere skip it.
			if (!canShowExternalAuthenticationCheckbox()) {
				// Remove this field
				formContainer.removeRow(formContainer.getFieldRowIndex(externalAuthCheckBox));
				externalAuthCheckBox = null;
				// The password rows are removed only when the checkbox row was removed too. Each
				// row index is looked up just before removal, because removing a row can shift the
				// rows after it.
				if (passwordTextBox1 != null && !showPasswordFields()) {
					// Remove the password fields
					formContainer.removeRow(formContainer.getFieldRowIndex(passwordTextBox1));
					formContainer.removeRow(formContainer.getFieldRowIndex(passwordTextBox2));
					passwordTextBox1 = null;
					passwordTextBox2 = null;
				}
			}
		}

		// Make the password fields optional
		if (passwordTextBox1 != null) {
			index = formContainer.getFieldRowIndex(passwordTextBox1);
			formContainer.setFieldRequired(index, false);
			index = formContainer.getFieldRowIndex(passwordTextBox2);
			formContainer.setFieldRequired(index, false);
		}
		// Tells listeners that the profile was committed, and passes the saved user.
		fireEvent(new ViewCommitEvent(user));
	}
	
	/**
	 * Null until initialize has run.
	 */
	public ButtonWidget getSaveButton() {
		return saveButton;
	}

	@Override
	public String getAnchor() {
	    return "MyProfile";
	}
	
	/**
	 * Answers at once from the cache when both configuration and user are loaded. Otherwise it
	 * requests the configuration, then the user, one after the other, so configuration is always
	 * set before the user arrives. A failure at either step shows an error message and passes the
	 * failure to the callback.
	 */
	private void getCurrentUser(AsyncCallback<UiUser> callback) {
		if (configuration != null && user != null) {
			callback.onSuccess(user);
			return;
		}
			// Load the configuration first, then the current user.
			busyIndicator.center();
			getService().getUserConfiguration(new NeptuneAsyncCallback<UiUserConfiguration>() {

				@Override
				public void onNeptuneFailure(Throwable caught) {
            		busyIndicator.hide();
            		String errorMessage = caught.getLocalizedMessage();
					showErrorMessage(
							MessageBundleUtil.getAdminLocaleLabel("getUserConfigurationFailure", 
									messages.getUserConfigurationFailure(errorMessage), errorMessage), false);
					callback.onFailure(caught);
				}
			
				@Override
				public void onNeptuneSuccess(UiUserConfiguration result) {
					// Stored before the user request; if that request then fails, the next call
					// loads the configuration again, because the cache check needs both fields to
					// be set.
					configuration = result;
					
					getService().getCurrentUser(new NeptuneAsyncCallback<UiUser>() {

						@Override
						public void onNeptuneFailure(Throwable caught) {
							busyIndicator.hide();
		            		String errorMessage = caught.getLocalizedMessage();
							showErrorMessage(
									MessageBundleUtil.getAdminLocaleLabel("getUserConfigurationFailure", 
											messages.getUserConfigurationFailure(errorMessage), errorMessage), false);
							callback.onFailure(caught);
						}
						
						@Override
						public void onNeptuneSuccess(UiUser result) {
							busyIndicator.hide();
							user = result;
							callback.onSuccess(user);
						}
					});
									
				}
			});
		
	}

}
