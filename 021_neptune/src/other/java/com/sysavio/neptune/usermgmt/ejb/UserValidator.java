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
 * Validates users before they are saved. The external key and editor checks throw at once. All
 * other failures are collected so one exception reports them together.
 */
class UserValidator {
    /** The UserManager instance to use for perfrming user validation. */
    private final UserManager userManager;
    /** The minimum length of a username, inclusive. */
    private static final int USERNAME_MIN_LENGTH = 3;
    /** The maximum length of a username, inclusive. */
    private static final int USERNAME_MAX_LENGTH = 16;
    /** The minimum length of a password, inclusive. */
    private static final int PASSWORD_MIN_LENGTH = 8;
    /** The maximum length of a password, inclusive. */
    private static final int PASSWORD_MAX_LENGTH = 16;

    /** The regex pattern for matching any alphabet characters, case-insensitive. */
    private static final String ALPHABET_PATTERN = "(.*)([a-zA-Z]+)(.*)";
    /** The regex pattern for matching any numeric characters. */
    private static final String NUMERIC_PATTERN = "(.*)([0-9]+)(.*)";

    /**
     * Creates a new UserValidator instance with the provided UserManager instance.
     *
     * @param userManager The UserManager instance to use for performing validation.
     */
    UserValidator(UserManager userManager) {
        this.userManager = userManager;
    }

    /**
     * Validates the provided new user object.  If the user fails validation, then throws a ValidationException
     * with a list of messages detailing the validation failures.
     *
     * @param user The new user object to validate.
     * @throws com.sysavio.neptune.validation.ValidationException If the user fails validation
     */
    void validateUser(User user) throws ValidationException {
        validate(user, null, true);
    }

    /**
     * Validates the provided user object.  If the user fails validation, then throws a ValidationException
     * with a list of messages detailing the validation failures.  This version allows for validations
     * of user objects that will not validate as if it was a new user (i.e. has already been persisted).
     *
     * @param user The user object to validate.
     * @param persistedUser The user object to compare during validation
     * @throws com.sysavio.neptune.validation.ValidationException If the user fails validation
     */
    void validateUser(User user, User persistedUser) throws ValidationException {
        validate(user, persistedUser, true);
    }

    /**
     * Validates the provided user object, other than the password.  If the user fails
     * validation, then throws a ValidationException with a list of messages detailing the validation failures.
     *
     * @param user The user object to validate.
     * @param persistedUser The user object to compare during validation
     * @throws com.sysavio.neptune.validation.ValidationException If the user fails validation
     */
    void validateUserWithoutPassword(User user, User persistedUser) throws ValidationException {
        validate(user, persistedUser, false);
    }

    /**
     * Performs user validation for the provided user object and optionally validates the provided password.
     * If the user fails validation, then throws a ValidationException with a list of messages detailing
     * the validation failures.
     *
     * @param user The user to validate.
     * @param persistedUser The user object to compare during validation.
     * @param validatePassword When <code>true</code>, user password is validated; otherwise, the password is not validated.
     * @throws com.sysavio.neptune.validation.ValidationException If the user fails validation.
     */
    private void validate(User user, User persistedUser, boolean validatePassword) throws ValidationException {
        // Order matters. validateExternalKey may set the externally-authenticated flag, and the
        // user-name and password checks below read that flag.
        List<String> validationMessages = new ArrayList<String>();

        // Validate the External Key
        validateExternalKey(user, persistedUser);

        // Verify that the current user has the rights to update the user
        validateUserEditor(user, persistedUser);

        // Validate the User Name
        validateUserName(user, persistedUser, validationMessages);
        if (validatePassword) {
            // Validate the Password
            validatePassword(user, persistedUser, validationMessages);
        }
        // Validate the Roles
        validateRoles(user, persistedUser, validationMessages);
        // Validate the First Name
        validateFirstName(user, persistedUser, validationMessages);
        // Validate the Last Name
        validateLastName(user, persistedUser, validationMessages);
        // Validate the active status
        validateActiveStatus(user, persistedUser, validationMessages);
        // Validate the email
        validateEmail(user, persistedUser, validationMessages);

        // Validity services run only when the built-in checks pass. Only then does the user's role
        // set get reloaded.
        if (validationMessages.isEmpty()) {
            // Only validate with additional IUserValidityService's if we pass above validation.
            validateWithUserValidityService(user, persistedUser, validationMessages);
        }
        if (!validationMessages.isEmpty()) {
            throw new ValidationException(validationMessages);
        }
    }

    /**
     * Validates the external key of the user object against the persisted user.
     *
     * @param user The user being validated.
     * @param persistedUser The persisted user to validate against, or <code>null</code>
     *                      when validating a new user.
     *
     * @throws ValidationException When the provided External Key is invalid.
     */
    private void validateExternalKey(User user, User persistedUser) throws ValidationException {
        // Validate the External Key
        String externalKey = user.getExternalKey();
        // For an existing user the key must match the stored key exactly. Both being null also
        // passes.
        if (persistedUser != null) {
            // Can't change the External Key for an existing user.
            if (!isEqual(externalKey, persistedUser.getExternalKey())) {
                List<String> messages = new ArrayList<String>();
                messages.add("External Key cannot be changed for an existing user.");
                throw new ValidationException(messages);
            }
        }
        else if (externalKey != null) {
            UserConfigurationMode mode = userManager.getUserConfigurationMode();

            // Can't set an External Key when the system is not Externally configured
            if (!UserConfigurationMode.External.equals(mode) || isAdminUser(user, persistedUser)) {
                List<String> messages = new ArrayList<String>();
                messages.add("External Key cannot be set for the user.");
                throw new ValidationException(messages);
            }

            // Make sure there is no other user with the given External Key
            User existingUser = userManager.findByExternalKey(externalKey);
            // Comparing with equals lets a user that is already stored under this key pass the
            // uniqueness check.
            if (existingUser != null && !existingUser.equals(user)) {
                List<String> messages = new ArrayList<String>();
                messages.add("External Key already exists.");
                throw new ValidationException(messages);
            }
        }
        // The flag is only ever set here, never cleared. A user without a key keeps whatever value
        // it already had.
        if (externalKey != null) {
            user.setExternallyAuthenticated(true);
        }
    }

    /**
     * Validates that the current user editor has the authority to update the provided user.  If not, then throws a
     * ValidationException.
     *
     * @param user The user being validated.
     * @param persistedUser The persisted user to validate against, or <code>null</code>
     *                      when validating a new user.
     * @throws ValidationException When the current user does not have the authority to edit user.
     */
    private void validateUserEditor(User user, User persistedUser) throws ValidationException {
        String currentUser = userManager.getCurrentUser();

        // isAdminUser is false when the administrator name is null, so the equals call below never
        // runs on a null name.
        if (isAdminUser(user, persistedUser)) {
            String adminUserName = userManager.getAdministratorUserName();

            // Can't edit an admin user if not the admin user
            if (!adminUserName.equals(currentUser)) {
                List<String> messages = new ArrayList<String>();
                messages.add("User can only be edited by system administrator user: " + adminUserName);
                throw new ValidationException(messages);
            }
        }
    }

    /**
     * Validates the user name of the user object against the persisted user.
     *
     * @param user The user being validated.
     * @param persistedUser The persisted user to validate against, or <code>null</code>
     *                      when validating a new user.
     * @param messages The validation error messages.
     */
    private void validateUserName(User user, User persistedUser, List<String> messages) {
        String userName = user.getUserName();

        if (persistedUser != null) {
            // Can't change the User Name for an existing user.
            if (!isEqual(persistedUser.getUserName(), userName)) {
                messages.add("User Name cannot be changed for an existing user.");
            }
        }
        else {
            // Whitespace-only names count as blank.
            if (isBlank(userName)) {
                messages.add("User Name is required.");
            }
            else {
                // No restrictions on username length for external users
                if (!user.isExternallyAuthenticated()) {
                    int length = userName.length();
                    if (length < USERNAME_MIN_LENGTH || length > USERNAME_MAX_LENGTH) {
                        messages.add("User Name must be between " + USERNAME_MIN_LENGTH + " and " + USERNAME_MAX_LENGTH + " characters.");
                        // Returning early skips the duplicate lookup, so a bad length gives only
                        // the length message.
                        return;
                    }
                }
                User existingUser = userManager.getUser(userName);
                if (existingUser != null && !existingUser.equals(user)) {
                    messages.add("User Name already exists.");
                }
            }
        }
    }

    /**
     * Validates the password of the user object against the persisted user.
     *
     * @param user The user being validated.
     * @param persistedUser The persisted user to validate against, or <code>null</code>
     *                      when validating a new user.
     * @param messages The validation error messages.
     */
    private void validatePassword(User user, User persistedUser, List<String> messages) {
        String password = user.getPassword();

        // Validate the Password
        if (user.isExternallyAuthenticated()) {
            // Can't change the password if the user is externally authenticated
            if (password != null) {
                messages.add("Password cannot be set for this externally authenticated user.");
            }
        }
        else if (isBlank(password)) {
            messages.add("Password is required.");
        }
        else {
            int length = password.length();
            // Allowed lengths are 8 to 16 inclusive. The checks below still run after a length
            // failure, so one password can produce several messages.
            if (length < PASSWORD_MIN_LENGTH || length > PASSWORD_MAX_LENGTH) {
                messages.add("Password must be between " + PASSWORD_MIN_LENGTH + " and " + PASSWORD_MAX_LENGTH + " characters.");
            }

            // Make sure the password has at least one alphabetic character
            boolean hasAlphabet = password.matches(ALPHABET_PATTERN);
            if (!hasAlphabet) {
                messages.add("Password must contain at least one alphabet.");
            }

            // Make sure the password has at least one numeric character
            boolean hasDigit = password.matches(NUMERIC_PATTERN);
            if (!hasDigit) {
                messages.add("Password must contain at least one digit.");
            }
            // Make sure the password and username are NOT same (case-insensitive).
            String userName = user.getUserName();
            // equalsIgnoreCase returns false for a null user name, so this check never fails when
            // the name is missing.
            if (password.equalsIgnoreCase(userName)) {
                messages.add("User Name and password cannot be the same, case-insensitive");
            }
        }
    }

    /**
     * Validates the roles of the user object against the persisted user.
     *
     * @param user The user being validated.
     * @param persistedUser The persisted user to validate against, or <code>null</code>
     *                      when validating a new user.
     * @param messages The validation error messages.
     */
    private void validateRoles(User user, User persistedUser, List<String> messages) {
        Set<Role> roles = user.getRoles();

        // Validate the Roles
        if (roles == null || roles.isEmpty()) {
            messages.add("The user must have at least one role.");
        }
        else if (persistedUser != null && isAdminUser(user, persistedUser)) {
            Set<Role> persistedRoles = persistedUser.getRoles();
            String userName = persistedUser.getUserName();

            // Can't change the Roles for an admin user.
            if (!roles.containsAll(persistedRoles) || !persistedRoles.containsAll(roles)) {
                messages.add("Roles cannot be changed for system administrator user: " + userName);
            }
        }
    }

    /**
     * Validates the first name of the user object against the persisted user.
     *
     * @param user The user being validated.
     * @param persistedUser The persisted user to validate against, or <code>null</code>
     *                      when validating a new user.
     * @param messages The validation error messages.
     */
    private void validateFirstName(User user, User persistedUser, List<String> messages) {
        String firstName = user.getFirstName();

        // First name, last name and email are required only for users without an external key. A
        // key set by this validation counts.
        if (user.getExternalKey() == null) {
            // Validate the First Name.  This is not required for external user.
            if (isBlank(firstName)) {
                messages.add("First Name is required.");
            }
        }
    }

    /**
     * Validates the last name of the user object against the persisted user.
     *
     * @param user The user being validated.
     * @param persistedUser The persisted user to validate against, or <code>null</code>
     *                      when validating a new user.
     * @param messages The validation error messages.
     */
    private void validateLastName(User user, User persistedUser, List<String> messages) {
        String lastName = user.getLastName();

        if (user.getExternalKey() == null) {
            // Validate the Last Name.  This is not required for external user.
            if (isBlank(lastName)) {
                messages.add("Last Name is required.");
            }
        }
    }

    /**
     * Validates the active status of the user object against the persisted user.
     *
     * @param user The user being validated.
     * @param persistedUser The persisted user to validate against, or <code>null</code>
     *                      when validating a new user.
     * @param messages The validation error messages.
     */
    private void validateActiveStatus(User user, User persistedUser, List<String> messages) {
        boolean active = user.isActive();

        // This also applies to a new user whose name equals the administrator name.
        if (isAdminUser(user, persistedUser) && !active) {
            String adminUserName = userManager.getAdministratorUserName();
            // Admin user must always be active
            messages.add("Active status must be set for system administrator user: " + adminUserName);
        }
    }

    /**
     * Validates the email of the user object against the persisted user.
     *
     * @param user The user being validated.
     * @param persistedUser The persisted user to validate against, or <code>null</code>
     *                      when validating a new user.
     * @param messages The validation error messages.
     */
    private void validateEmail(User user, User persistedUser, List<String> messages) {
        String email = user.getEmail();

        // Validate the Email
        if (user.getExternalKey() == null) {
            // Email is required and validated only for internal users
            if (isBlank(email)) {
                messages.add("Email is required.");
            }
            else if (!email.matches("^.+@.+$")) {
                messages.add("Email is not valid.");
            }
        }
    }

    /**
     * Validates that the provided user object satisfies all IUserValidityService's configured
     * for the system.  If an IUserValidityService fails to validate the provided user, then
     * the failure is recorded in messages to be later reported by the calling validation method.
     *
     * @param user The user being validated.
     * @param persistedUser The persisted user to validate against, or <code>null</code>
     *                      when validating a new user.
     * @param messages The validation error messages.
     */
    private void validateWithUserValidityService(User user, User persistedUser, List<String> messages) {
        // Need to update the user roles from the database before passing to the IUserValidityService's so that
        // the IUserValidityService can assume that the roles are valid.
        userManager.updateUserRoles(user);

        // Validate with any IUserValidityService's
        Iterable<IUserValidityService> userServices = ServiceLoader.load(IUserValidityService.class);

        for (IUserValidityService service : userServices) {
            try {
                service.validate(user);
            }
            catch (UserValidationException e) {
                // Validation exception means user has failed validation for reason provided in exception
                messages.add(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Tests whether the given user object represents the system administrator user.  Determines the admin user by
     * the persistedUser when it is provided; otherwise, by the provided user object.
     *
     * @param user The user being validated.
     * @param persistedUser The persisted user to validate against, or <code>null</code>
     *                      when validating a new user.
     * @return <code>true</code> if the provided user object represents the system administrator user; otherwise,
     *         <code>false</code>
     */
    private boolean isAdminUser(User user, User persistedUser) {
        String adminUserName = userManager.getAdministratorUserName();
        String userName = user.getUserName();

        // The stored name wins, so an administrator whose name is being changed is still treated
        // as the administrator.
        if (persistedUser != null) {
            // If persisted user is available, use that to check validity
            userName = persistedUser.getUserName();
        }
        // A null administrator name means no user is treated as the administrator.
        return adminUserName != null && adminUserName.equals(userName);
    }

    /**
     * Tests whether the provided String is <code>null</code>, blank, or empty, ignoring whitespace.
     *
     * @param s The string to test.
     * @return Returns <code>true</code> is the provided string is <code>null</code>, blank, or empty, ignoring whitespace;
     *         otherwise, returns <code>false</code>.
     */
    private boolean isBlank(String s) {
        return (s == null || s.trim().isEmpty());
    }

    /**
     * Tests whether the two provided objects are equal. The two objects are equal if they both
     * null, or if the two objects respond true to equals.
     *
     * @param value1 The first object to be compared.
     * @param value2 the second object to be compared.
     * @return Returns <code>true</code> if the arguments are equal to each other and <code>false</code> otherwise.
     */
    private boolean isEqual(Object value1, Object value2) {
        if (value1 == null && value2 == null) {
            return true;
        }
        else if (value1 == null) {
            return false;
        }
        else {
            // A non-null value compared with null returns false via equals(null).
            return value1.equals(value2);
        }
    }


}
