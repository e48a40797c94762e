package com.sysavio.neptune.ui.portalpage.server;

import com.sysavio.neptune.ui.componentmgr.server.PortalUserPreferenceServiceImpl;
import com.sysavio.neptune.ui.portalpage.client.PageConfig;
import com.sysavio.neptune.ui.portalpage.client.PortalPageService;
import com.sysavio.neptune.ui.portalpage.client.portaluserpref.UiPortalUserPreference;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.gwtportlets.portlet.client.WidgetFactory;

/**
 * Server side implementation of RPC service PortalPageService, over the current user's portal
 * layout preferences.
 *
 * @see PortalUserPreferenceServiceImpl
 */
public class PortalPageServiceImpl implements PortalPageService, NeptuneRemoteService {

  /**
   * Saves run one at a time: each one replaces the stored preferences as a whole.
   */
  private static final Object SAVE_LOCK = new Object();

  /**
   * The preference service; its manager keeps the preferences of the current user only. Created
   * on first use, so the service registry can instantiate this class without the EJB container.
   */
  private PortalUserPreferenceServiceImpl preferenceService;

  @Override
  public String getRelativePath() {
    return "service/portalPageService";
  }

  @Override
  public Class<?> getServiceImplementation() {
    return getClass();
  }

  /**
   * The page widget is built on the client from the portlets available to the user, so only the
   * name, the edit right and the stored preferences come from here.
   */
  @Override
  public PageConfig getRootPage(String page) throws NeptuneException {
    PageConfig pageConfig = new PageConfig();
    pageConfig.pageName = page;
    // Every user arranges his own page.
    pageConfig.canEditPage = true;
    List<UiPortalUserPreference> preferences = getPreferenceService().getPreferences();
    // The client places the gadgets of a column in list order.
    Collections.sort(preferences, new Comparator<UiPortalUserPreference>() {
      @Override
      public int compare(UiPortalUserPreference p1, UiPortalUserPreference p2) {
        if (p1.getColumnIndex() != p2.getColumnIndex()) {
          return p1.getColumnIndex() < p2.getColumnIndex() ? -1 : 1;
        }
        return p1.getRowIndex() < p2.getRowIndex() ? -1 : (p1.getRowIndex() == p2.getRowIndex() ? 0 : 1);
      }
    });
    pageConfig.preferences = preferences;
    return pageConfig;
  }

  @Override
  public PageConfig getPage(String page) throws NeptuneException {
    return getRootPage(page);
  }

  /**
   * The stored preferences are deleted first, so preferences of gadgets no longer on the page go.
   */
  @Override
  public void savePortletConfig(List<UiPortalUserPreference> prefList) throws NeptuneException {
    for (UiPortalUserPreference preference : prefList) {
      // New rows: any id sent back by the client belongs to a deleted row.
      preference.setId(null);
    }
    synchronized (SAVE_LOCK) {
      for (UiPortalUserPreference preference : getPreferenceService().getPreferences()) {
        getPreferenceService().deletePreference(preference.getComponent(), preference.getKey());
      }
      getPreferenceService().create(prefList);
    }
  }

  @Override
  public List<UiPortalUserPreference> readPortletConfig() throws NeptuneException {
    return getPreferenceService().getPreferences();
  }

  @Override
  public void deletePreference(String component, String key) throws NeptuneException {
    getPreferenceService().deletePreference(component, key);
  }

  /**
   * The portal's widgets keep no data on the server: the factory comes back as it is.
   */
  @Override
  public WidgetFactory refresh(String pageName, WidgetFactory<?> factory) throws NeptuneException {
    return factory;
  }

  private PortalUserPreferenceServiceImpl getPreferenceService() {
    if (preferenceService == null) {
      preferenceService = new PortalUserPreferenceServiceImpl();
    }
    return preferenceService;
  }
}
