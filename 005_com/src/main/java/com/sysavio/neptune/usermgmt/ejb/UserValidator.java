package com.sysavio.neptune.usermgmt.ejb;

import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.usermgmt.service.IUserValidityService;
import com.sysavio.neptune.usermgmt.service.UserValidationException;
import com.sysavio.neptune.validation.ValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

/**
 * Validates the user
 */
class UserValidator {

    private final UserManager userManager;

    private static final int USERNAME_MIN_LENGTH = 3;
    private static final int USERNAME_MAX_LENGTH = 16;
    private static final int PASSWORD_MIN_LENGTH = 8;
    private static final int PASSWORD_MAX_LENGTH = 16;
    private static final String ALPHABET_PATTERN = "(.*)([a-zA-Z]+)(.*)";
    private static final String NUMERIC_PATTERN = "(.*)([0-9]+)(.*)";


    UserValidator(UserManager userManager){
        this.userManager = userManager;
    }

    void validateUser(User user) throws ValidationException {
        validate(user, null, true);
    }

    void validateUser(User user, User persistedUser) throws ValidationException {
        validate(user, persistedUser, true);
    }

    void validateUserWithoutPassword(User user, User persistedUser) throws ValidationException {
        validate(user, persistedUser, false);
    }

    /**
     * Validates an update that keeps the stored roles, so the roles are not checked.
     */
    void validateUserWithoutRoles(User user, User persistedUser, boolean validatePassword) throws ValidationException {
        validate(user, persistedUser, validatePassword, false);
    }

    /**
     * 
     * @param user
     *            new user
     * @throws ValidationException
     */
	public void validateExternalUser(User user) throws ValidationException {
		// This entry point treats the user as new. It skips the external-key, editor, password and
		// role checks and the registered validity services.
		List<String> validationMessages = new ArrayList<>(10);
		List<String> localizedMessages = new ArrayList<>();
		validateUserName(user, null, validationMessages, localizedMessages);
		validateFirstName(user, validationMessages, localizedMessages);
		validateLastName(user, validationMessages, localizedMessages);
		validateActiveStatus(user, null, validationMessages, localizedMessages);
		validateEmail(user, validationMessages, localizedMessages);
		if (!validationMessages.isEmpty()) {
			throw new ValidationException(validationMessages, localizedMessages);
		}
	}

    /**
     * Validate each field
     * 
     * @param user
     *            new user
     * @param persistedUser
     *            persisted user
     * @throws ValidationException
     */
    private void validate(User user, User persistedUser, boolean validatePassword) throws ValidationException {
        validate(user, persistedUser, validatePassword, true);
    }

    private void validate(User user, User persistedUser, boolean validatePassword, boolean validateRoles)
            throws ValidationException {
        List<String> validationMessages = new ArrayList<>();
        List<String> localizedMessages = new ArrayList<>();
        // The external-key and editor checks throw at once instead of collecting messages, so a
        // failure there hides every field message. The external-key check must also run before the
        // name and password checks, because it may set the externally-authenticated flag that
        // those checks read.
        validateExternalKey(user, persistedUser);
        validateUserEditor(user, persistedUser);
        validateUserName(user, persistedUser, validationMessages, localizedMessages);
        if (validatePassword) {
            validatePassword(user, validationMessages, localizedMessages);
        }
        if (validateRoles) {
            validateRoles(user, persistedUser, validationMessages, localizedMessages);
        }
        validateFirstName(user, validationMessages, localizedMessages);
        validateLastName(user, validationMessages, localizedMessages);
        validateActiveStatus(user, persistedUser, validationMessages, localizedMessages);
        validateEmail(user, validationMessages, localizedMessages);
        // Registered validity services are consulted only when every built-in check has passed, so
        // their messages never mix with field messages.
        if (validationMessages.isEmpty()) {
            validateWithUserValidityService(user, validationMessages, localizedMessages);
        }
        if (!validationMessages.isEmpty()) {
            throw new ValidationException(validationMessages, localizedMessages);
        }

    }

    /**
     * A null persistedUser means a new user is being created. On an edit the external key must
     * stay exactly as stored, and null matches only null.
     */
    private void validateExternalKey(User user, User persistedUser) throws ValidationException {
        String externalKey = user.getExternalKey();
        if (persistedUser != null) {
            if (!isEqual(externalKey, persistedUser.getExternalKey())) {
                throw ValidatorLocalizedUtil.generateValidateException("externalKeyChangeError");
            }
		} else if (externalKey != null) {
			UserConfigurationMode mode = userManager.getUserConfigurationMode();
			// For a new user, the administrator test compares the user's own name. So a new user
			// named like the administrator can never get an external key, and a key is accepted
			// only in External mode.
			if (!UserConfigurationMode.External.equals(mode) || isAdminUser(user, persistedUser)) {
				throw ValidatorLocalizedUtil.generateValidateException("externalKeySetError");
			}
			User existingUser = userManager.findByExternalKey(externalKey);
			// A match that equals the user being validated is not counted as a duplicate.
			if (existingUser != null && !existingUser.equals(user)) {
				throw ValidatorLocalizedUtil.generateValidateException("externalKeyExists");
			}
        }
        // The flag is only ever raised here, never cleared.
        if (externalKey != null) {
            user.setExternallyAuthenticated(true);
        }
    }

    /**
     * If edited is admin user, the editor should be him self
     * 
     * @param user
     *            new user
     * @param persistedUser
     *            persisted user
     * @throws ValidationException
     */
    private void validateUserEditor(User user, User persistedUser) throws ValidationException {
        String currentUser = userManager.getCurrentUser();
        if (isAdminUser(user, persistedUser)) {
            String adminUserName = userManager.getAdministratorUserName();
            if (!adminUserName.equals(currentUser)) {
                throw ValidatorLocalizedUtil.generateValidateException("userEditError", new String[]{adminUserName});
            }
        }
    }

    /**
     * Validate Username, should not empty and same as created one, unique and its length should between 3 and 16
     * 
     * @param user
     *            new user
     * @param persistedUser
     *            persisted user
     * @param messages
     *            default validation messages
     * @param localizedMessages
     *            localized validation messages
     */
    private void validateUserName(User user, User persistedUser, List<String> messages, List<String> localizedMessages) {
        String userName = user.getUserName();
        // On an edit only a rename is rejected. Length and uniqueness are not checked again.
        if (persistedUser != null) {
            if (!isEqual(persistedUser.getUserName(), userName)) {
                ValidatorLocalizedUtil.cacheExceptionMessages("userNameChangeError", messages, localizedMessages);
                return;
            }
        } else {
            if (isBlank(userName)) {
                ValidatorLocalizedUtil.cacheExceptionMessages("userNameIsRequered", messages, localizedMessages);
                return;
			} else if (!user.isExternallyAuthenticated()) {
				int length = userName.length();
				if (length < USERNAME_MIN_LENGTH || length > USERNAME_MAX_LENGTH) {
					Object[] args = { USERNAME_MIN_LENGTH, USERNAME_MAX_LENGTH };
					ValidatorLocalizedUtil.cacheExceptionMessages("userNameLengthError", messages, localizedMessages,
							args);
					return;
				}
            }

			User existingUser = userManager.getUser(userName);
			if (existingUser != null && !existingUser.equals(user)) {
				ValidatorLocalizedUtil.cacheExceptionMessages("userNameExists", messages, localizedMessages);
				return;
			}
        }
    }

    /**
     * Validate Password, should not empty and its length should between 8 and 16
     * 
     * @param user
     *            new user
     * @param messages
     *            default validation messages
     * @param localizedMessages
     *            localized validation message
     */
    private void validatePassword(User user, List<String> messages, List<String> localizedMessages) {
        String password = user.getPassword();
        // For externally authenticated users any non-null password is rejected, even an empty one.
        if (user.isExternallyAuthenticated()) {
            if (password != null) {
                ValidatorLocalizedUtil.cacheExceptionMessages("passwordSetError", messages, localizedMessages);
            }
        } else {
            if (isBlank(password)) {
                ValidatorLocalizedUtil.cacheExceptionMessages("passwordIsRequired", messages, localizedMessages);
                return;
            }
            // Unlike the blank check, the length check does not return, so one password can
            // produce several messages. For example, "abc" reports both length and missing digit.
            int length = password.length();
            if (length < PASSWORD_MIN_LENGTH || length > PASSWORD_MAX_LENGTH) {
                Object[] arguments = { PASSWORD_MIN_LENGTH, PASSWORD_MAX_LENGTH };
                ValidatorLocalizedUtil.cacheExceptionMessages("passwordLengthError", messages, localizedMessages,
                        arguments);
            }
			// matches() must cover the whole string, so the surrounding (.*) groups mean "at least
			// one ASCII letter anywhere". Non-ASCII letters do not count.
			boolean hasAlphabet = password.matches(ALPHABET_PATTERN);
			if (!hasAlphabet) {
				ValidatorLocalizedUtil.cacheExceptionMessages("passwordContainAlphabet", messages, localizedMessages);
			}
			boolean hasDigit = password.matches(NUMERIC_PATTERN);
			if (!hasDigit) {
				ValidatorLocalizedUtil.cacheExceptionMessages("passwordContainDigit", messages, localizedMessages);
			}
			String userName = user.getUserName();
			// The comparison ignores case, so "Admin123" is rejected for the user name "admin123".
			if (password.equalsIgnoreCase(userName)) {
				ValidatorLocalizedUtil.cacheExceptionMessages("userNamePasswordSameError", messages, localizedMessages);
			}
		}
	}

    /**
     * Validate roles should not be empty and if the edited one is admin, roles should not be changed
     * 
     * @param user
     *            new user
     * @param persistedUser
     *            persisted user
     * @param messages
     *            default validation message
     * @param localizedMessages
     *            localized validation message
     */
    private void validateRoles(User user, User persistedUser, List<String> messages, List<String> localizedMessages) {
        Set<Role> roles = user.getRoles();
        if (roles == null || roles.isEmpty()) {
            ValidatorLocalizedUtil.cacheExceptionMessages("userRoleError", messages, localizedMessages);
            return;
		} else if (persistedUser != null && isAdminUser(user, persistedUser)) {
			Set<Role> persistedRoles = persistedUser.getRoles();
			String userName = persistedUser.getUserName();
			// Checking containment both ways compares the roles as sets, ignoring order. It relies
			// on Role equality.
			if (!roles.containsAll(persistedRoles) || !persistedRoles.containsAll(roles)) {
				ValidatorLocalizedUtil.cacheExceptionMessages("rolesChangeError", messages, localizedMessages,
						new String[] { userName });
                return;
            }
        }

    }

    /**
     * If the user has no external key, the firstName should not be blank
     * 
     * @param user
     *            new user
     * @param messages
     *            default validation messages
     * @param localizedMessages
     *            localized validation messages
     */
    private void validateFirstName(User user, List<String> messages, List<String> localizedMessages) {
        String firstName = user.getFirstName();
        // First name, last name and email are required only for users without an external key.
        if (user.getExternalKey() == null && isBlank(firstName)) {
            ValidatorLocalizedUtil.cacheExceptionMessages("firstNameIsRequired", messages, localizedMessages);
        }
    }

    /**
     * If the user has no external key, the lastName should not be blank
     * 
     * @param user
     *            new user
     * @param messages
     *            default validation messages
     * @param localizedMessages
     *            localized validation message
     */
    private void validateLastName(User user, List<String> messages, List<String> localizedMessages) {
        String lastName = user.getLastName();
        if (user.getExternalKey() == null && isBlank(lastName)) {
            ValidatorLocalizedUtil.cacheExceptionMessages("lastNameIsRequired", messages, localizedMessages);
        }
    }

    /**
     * If the edited one is admin, active status should be true
     * 
     * @param user
     *            new user
     * @param persistedUser
     *            persisted user
     * @param messages
     *            default validation messages
     * @param localizedMessages
     *            localized validation messages
     */
    private void validateActiveStatus(User user, User persistedUser, List<String> messages,
            List<String> localizedMessages) {
        boolean active = user.isActive();
        // An inactive administrator is rejected on both create and edit.
        if (isAdminUser(user, persistedUser) && !active) {
            String adminUserName = userManager.getAdministratorUserName();
            ValidatorLocalizedUtil.cacheExceptionMessages("activeStatusSetError", messages, localizedMessages,
                    new String[] { adminUserName });
        }
    }

    /**
     * If the user has no external key, the email should not be blank and its format should be "^.+@.+$"
     * 
     * @param user
     *            new user
     * @param messages
     *            default validation messages
     * @param localizedMessages
     *            localized validation messages
     */
    private void validateEmail(User user, List<String> messages, List<String> localizedMessages) {
        String email = user.getEmail();
        if (user.getExternalKey() == null) {
            if (isBlank(email)) {
                ValidatorLocalizedUtil.cacheExceptionMessages("emailIsRequired", messages, localizedMessages);
            } else if (!email.matches("^.+@.+$")) {
                ValidatorLocalizedUtil.cacheExceptionMessages("emailIsNotValid", messages, localizedMessages);
            }
        }
    }

    /**
     * Get all validity service registered in system, and validate new created user with them.
     * 
     * @param user
     *            new user
     * @param messages
     *            validate messages
     * @param localizedMessages
     *            localized messages
     */
    private void validateWithUserValidityService(User user, List<String> messages, List<String> localizedMessages) {
        // userManager.updateUserRoles is called on the user before any service sees it.
        userManager.updateUserRoles(user);
        // A new ServiceLoader is built on every call, so providers are looked up and instantiated
        // for each validation.
        ServiceLoader<IUserValidityService> validService = ServiceLoader.load(IUserValidityService.class);
        for (IUserValidityService service : validService){
            try {
                // A failing service adds one message and the remaining services still run.
                service.validate(user);
            } catch (UserValidationException e) {
                messages.add(e.getMessage());
                localizedMessages.add(e.getLocalizedMessage());
            }
        }
    }

    /**
     * For different editing, user name may from high-privilege user. So here just check the user name.
     * 
     * @param user
     *            new user
     * @param persistedUser
     *            persisted user
     * @return true if it is admin user
     */
    private boolean isAdminUser(User user, User persistedUser) {
        String adminUserName = userManager.getAdministratorUserName();
        String userName = user.getUserName();
        // The stored name wins over the submitted one. This means the administrator test cannot be
        // avoided by renaming in the edit.
        if (persistedUser != null) {
            userName = persistedUser.getUserName();
        }
        // When no administrator name is configured, no user counts as the administrator.
        return adminUserName != null && adminUserName.equals(userName);
    }

    private boolean isBlank(String s) {
        // A string of only whitespace counts as blank.
        return s == null || s.trim().isEmpty();
    }

    /**
     * This is a null-safe equality check in which two nulls are equal.
     */
    private boolean isEqual(Object value1, Object value2) {
        if (value1 == null && value2 == null) {
            return true;
        }
        return value1 != null && value1.equals(value2);
    }

}
