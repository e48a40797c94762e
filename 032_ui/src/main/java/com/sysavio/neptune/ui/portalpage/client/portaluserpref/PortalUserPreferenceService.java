package com.sysavio.neptune.ui.portalpage.client.portaluserpref;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Service that stores the portal layout preferences of the current user.
 */
@RemoteServiceRelativePath("service/realm/portalUserPreferenceService")
public interface PortalUserPreferenceService extends RemoteService {

    UiPortalUserPreference create(UiPortalUserPreference uiPortalUserPreference) throws NeptuneException;

    List<UiPortalUserPreference> create(List<UiPortalUserPreference> uiPortalUserPreferences)
            throws NeptuneException;

    void deletePreference(String component, String key) throws PortalUserPreferenceDeletionException;

    void deletePreferences(String component) throws PortalUserPreferenceDeletionException;

    /**
     * Returns null when the user has no preference with this component and key.
     */
    UiPortalUserPreference getPreference(String component, String key) throws NeptuneException;

    List<UiPortalUserPreference> getPreferences() throws NeptuneException;

    UiPortalUserPreference save(UiPortalUserPreference uiPortalUserPreference) throws NeptuneException;

    /**
     * Replaces the preferences with the same component and key by the given ones.
     */
    void updatePreferences(List<UiPortalUserPreference> preferences) throws NeptuneException;
}
