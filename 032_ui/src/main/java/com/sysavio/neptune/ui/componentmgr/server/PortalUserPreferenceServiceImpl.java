/*
 * Bridges the client-side portal user preference RPC interface to an injected preference manager.
 * Each call converts UI objects to persistence objects with createServerObject, delegates to the
 * manager, and converts the results back with createUiObject. Manager failures are rethrown as
 * NeptuneException, or as PortalUserPreferenceDeletionException for deletes, carrying only the
 * localized message and not the original exception. updatePreferences combines getPreference,
 * deletePreference and the list create into a replace that restores the prior rows when creation
 * fails.
 */
package com.sysavio.neptune.ui.componentmgr.server;

import com.ericsson.neptune.portaluserprefmgmt.service.IPortalUserPreferenceManager;
import com.sysavio.neptune.realm.persist.PortalUserPreference;
import com.sysavio.neptune.ui.portalpage.client.portaluserpref.PortalUserPreferenceDeletionException;
import com.sysavio.neptune.ui.portalpage.client.portaluserpref.PortalUserPreferenceService;
import com.sysavio.neptune.ui.portalpage.client.portaluserpref.UiPortalUserPreference;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.List;

/**
 * Server side implementation of RPC service PortalUserPreferenceService.
 *
 * @see IPortalUserPreferenceManager
 *
 */
public class PortalUserPreferenceServiceImpl implements PortalUserPreferenceService, NeptuneRemoteService {

  /**
   * Constructor. Get the manager via injection.
   *
   */
  public PortalUserPreferenceServiceImpl() {
    // Resolved once per instance from the lookup name; every RPC method below goes through this
    // single reference.
    manager = (IPortalUserPreferenceManager) InjectionUtil.injectInstance(
            "cms/PortalUserPreferenceManager/local", IPortalUserPreferenceManager.class);
  }

  // Serial Version UID
  private static final long serialVersionUID = 1L;

  /**
   * private interface reference
   */
  private IPortalUserPreferenceManager manager;

  @Override
  public String getRelativePath() {
    return "service/realm/portalUserPreferenceService";
  }

  @Override
  public Class<?> getServiceImplementation() {
    // Uses the runtime class, so a subclass reports itself rather than this class.
    return getClass();
  }

  @Override
  public UiPortalUserPreference create(UiPortalUserPreference uiPortalUserPreference)
          throws NeptuneException {
    // Conversion runs before the try block, so it is not wrapped; a null argument becomes a null
    // server object that is passed on to the manager.
    PortalUserPreference userPreference = createServerObject(uiPortalUserPreference);
    UiPortalUserPreference uiUserPreferenceResult = null;
    try {
      // The object the manager returns is converted, not the input, so anything the manager sets
      // on the stored row reaches the client.
      uiUserPreferenceResult = createUiObject(manager.create(userPreference));
    } catch (Exception e) {
      throw new NeptuneException(e.getLocalizedMessage());
    }
    return uiUserPreferenceResult;
  }

  @Override
  public List<UiPortalUserPreference> create(List<UiPortalUserPreference> uiPortalUserPreferences)
          throws NeptuneException {
    List<UiPortalUserPreference> uiUserPreferencesResult = new ArrayList<UiPortalUserPreference>();
    try {
      // Each element goes through the single-item create in order. A failure stops the loop, and
      // rows created before it stay created, which is why updatePreferences deletes all the keys
      // again on failure.
      for (UiPortalUserPreference uiUserPreference : uiPortalUserPreferences) {
        uiUserPreferencesResult.add(create(uiUserPreference));
      }
    } catch (Exception e) {
      // The NeptuneException from the single create is rewrapped with its own message; a null list
      // also ends up here as a NeptuneException.
      throw new NeptuneException(e.getLocalizedMessage());
    }
    return uiUserPreferencesResult;
  }

  @Override
  public void deletePreference(String component, String key)
          throws PortalUserPreferenceDeletionException {
    try {
      manager.deletePreference(component, key);
    } catch (Exception e) {
      throw new PortalUserPreferenceDeletionException(e.getLocalizedMessage());
    }
  }

  @Override
  public void deletePreferences(String component)
          throws PortalUserPreferenceDeletionException {
    try {
      manager.deletePreferences(component);
    } catch (Exception e) {
      throw new PortalUserPreferenceDeletionException(e.getLocalizedMessage());
    }
  }

  @Override
  public UiPortalUserPreference getPreference(String component, String key)
          throws NeptuneException {
    PortalUserPreference userPreference = null;
    try {
      userPreference = manager.getPreference(component, key);
    } catch (Exception e) {
      throw new NeptuneException(e.getLocalizedMessage());
    }

    // Conversion is outside the try; a null from the manager is returned to the client as null.
    return createUiObject(userPreference);
  }

  @Override
  public List<UiPortalUserPreference> getPreferences() throws NeptuneException {
    List<UiPortalUserPreference> uiUserPreferences = new ArrayList<UiPortalUserPreference>();
    try {
      List<PortalUserPreference> userPreferences = manager.getPreferences();

      // An empty manager list gives an empty result, never null; a null list would fail here and
      // be rethrown as NeptuneException.
      for (PortalUserPreference userPreference : userPreferences) {
        uiUserPreferences.add(createUiObject(userPreference));
      }
    } catch (Exception e) {
      throw new NeptuneException(e.getLocalizedMessage());
    }
    return uiUserPreferences;
  }

  @Override
  public UiPortalUserPreference save(UiPortalUserPreference uiPortalUserPreference)
          throws NeptuneException {
    PortalUserPreference userPreference = createServerObject(uiPortalUserPreference);
    UiPortalUserPreference uiUserPreferenceResult = null;
    try {
      uiUserPreferenceResult = createUiObject(manager.save(userPreference));
    } catch (Exception e) {
      throw new NeptuneException(e.getLocalizedMessage());
    }
    return uiUserPreferenceResult;
  }

  @Override
  public void updatePreferences(List<UiPortalUserPreference> preferences) throws NeptuneException {
    // Snapshots the current value of each incoming component/key pair before anything is deleted,
    // so the old rows can be recreated if the new values cannot be created.
    List<UiPortalUserPreference> previous = new ArrayList<UiPortalUserPreference>();
    for (int i = 0; i < preferences.size(); i++) {
      UiPortalUserPreference old = getPreference(preferences.get(i).getComponent(), preferences.get(i).getKey());
      if (old != null) {
        // Re-created as a new row: the old id belongs to the row deleted below.
        old.setId(null);
        previous.add(old);
      }
    }
    for (int i = 0; i < preferences.size(); i++) {
      manager.deletePreference(preferences.get(i).getComponent(), preferences.get(i).getKey());
    }

    try {
      create(preferences);
    } catch (NeptuneException e) {
      // Rollback deletes every incoming key again, which clears rows left by a partial create,
      // then recreates the snapshots and rethrows the original exception. Example: three
      // preferences where the second create fails; the first new row is deleted, and the saved old
      // values of those keys that existed before are recreated.
      for (int i = 0; i < preferences.size(); i++) {
        manager.deletePreference(preferences.get(i).getComponent(), preferences.get(i).getKey());
      }
      create(previous);
      throw e;
    }

  }

  /**
   * Null in gives null out; otherwise the eight fields are copied one to one, mirroring
   * createServerObject so that a round trip keeps every field.
   */
  private UiPortalUserPreference createUiObject(PortalUserPreference userPreference) {
    UiPortalUserPreference uiUserPreference = null;
    if (userPreference != null) {
      uiUserPreference = new UiPortalUserPreference();
      uiUserPreference.setId(userPreference.getId());
      uiUserPreference.setComponent(userPreference.getComponent());
      uiUserPreference.setKey(userPreference.getKey());
      uiUserPreference.setUserName(userPreference.getUserName());
      uiUserPreference.setColumnIndex(userPreference.getColumnIndex());
      uiUserPreference.setRowIndex(userPreference.getRowIndex());
      uiUserPreference.setWidth(userPreference.getWidth());
      uiUserPreference.setHeight(userPreference.getHeight());
    }

    return uiUserPreference;
  }

  /**
   * Inverse of createUiObject; a field added to one conversion must be added to the other as well.
   */
  private PortalUserPreference createServerObject(UiPortalUserPreference uiUserPreference) {
    PortalUserPreference userPreference = null;
    if (uiUserPreference != null) {
      userPreference = new PortalUserPreference();
      userPreference.setId(uiUserPreference.getId());
      userPreference.setComponent(uiUserPreference.getComponent());
      userPreference.setKey(uiUserPreference.getKey());
      userPreference.setUserName(uiUserPreference.getUserName());
      userPreference.setColumnIndex(uiUserPreference.getColumnIndex());
      userPreference.setRowIndex(uiUserPreference.getRowIndex());
      userPreference.setWidth(uiUserPreference.getWidth());
      userPreference.setHeight(uiUserPreference.getHeight());
    }
    return userPreference;
  }
}
