package com.sysavio.neptune.usermgmt.service;

import com.sysavio.neptune.realm.persist.User;

/**
 * Validates a user on behalf of another part of the system before the user is stored.
 * Implementations are found with {@link java.util.ServiceLoader}.
 */
public interface IUserValidityService
{
    /**
     * @param user the user to be stored, with its roles loaded
     * @throws UserValidationException if the user is not valid
     */
    void validate(User user) throws UserValidationException;
}
