package com.sysavio.neptune.ui.realm.client.i18n;

import com.google.gwt.i18n.client.Messages;

/**
 * Messages used in this module to allow user to know about exceptional
 * behaviour that has occurred.
 */
public interface RealmMessages extends Messages {
    String getUserFailure (@Optional String name, String message);
    String getUserByNameFailure(@Optional String name, String message);
    String userEditHeading(String name);
    String deleteUsersFailure(String message);
    String getExternalUserFailure(@Optional String name, String message);
    String externalUserCreated(@Optional String name);
    String getUserConfigurationFailure(String message);
}
