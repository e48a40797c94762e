package com.sysavio.neptune.usermgmt.service;

import com.sysavio.neptune.realm.persist.User;

/**
 * Told of user changes made through the user manager. Implementations are found with
 * {@link java.util.ServiceLoader}.
 */
public interface IUserActionCallback
{
    /**
     * Called after a user was created.
     */
    void onCreate(User user);

    /**
     * Called after a user was updated.
     */
    void onUpdate(User user);

    /**
     * Called before a user is deleted.
     */
    void onBeforeDelete(User user);

    /**
     * Called after a user was deleted.
     */
    void onDelete(User user);
}
