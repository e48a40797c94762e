/*
 * Local EJB view of the calling user's preferences. A preference is addressed either by its
 * numeric id or by a component, type and key path that narrows from left to right, and the read
 * and delete methods come at those same levels.
 */
package com.sysavio.neptune.userprefmgmt.service;

import com.sysavio.neptune.realm.persist.UserPreference;

import java.util.List;

import javax.ejb.Local;

/**
 * Manages the preferences of the calling user.
 */
@Local
public interface IUserPreferenceManager
{
    UserPreference create(UserPreference userPreference);

    List<UserPreference> create(List<UserPreference> userPreferences);

    UserPreference save(UserPreference userPreference);

    UserPreference getPreference(Long id);

    List<UserPreference> getPreferences(String component);

    List<UserPreference> getPreferences(String component, String type);

    /**
     * @return the calling user's preference, or null
     */
    UserPreference getPreference(String component, String type, String key);

    void deletePreference(Long id);

    void deletePreferences(String component);

    void deletePreferences(String component, String type);

    void deletePreference(String component, String type, String key);
}
