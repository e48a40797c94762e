package com.ericsson.neptune.portaluserprefmgmt.service;

import com.sysavio.neptune.realm.persist.PortalUserPreference;

import java.util.List;

import javax.ejb.Local;

/**
 * Manages the portal page preferences of the calling user.
 */
@Local
public interface IPortalUserPreferenceManager {

    PortalUserPreference create(PortalUserPreference portalUserPreference);

    List<PortalUserPreference> create(List<PortalUserPreference> portalUserPreferences);

    PortalUserPreference save(PortalUserPreference portalUserPreference);

    /**
     * @return the preferences of the calling user
     */
    List<PortalUserPreference> getPreferences();

    /**
     * @return the calling user's preference of the component with the key, or null
     */
    PortalUserPreference getPreference(String component, String key);

    void deletePreferences(String component);

    void deletePreference(String component, String key);
}
