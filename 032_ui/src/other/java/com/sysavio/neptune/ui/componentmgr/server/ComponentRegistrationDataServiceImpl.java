/*
 * Builds the UI's navigation menu tree and portal portlet list from component registration data,
 * keeping only entries whose required permissions the current user holds. Registration data comes
 * from a lazily injected synchronizer. It is cached in this instance and reloaded after every
 * registration update or delete, so later menu and portlet requests see the change. URLs are put
 * together from each component's named locations, falling back to its default location. When the
 * license marks the system as RCS only, registration updates are refused for every component
 * except EPG.
 */
package com.sysavio.neptune.ui.componentmgr.server;

import com.ericsson.neptune.componentmgr.service.IComponentSynchronizer;
import com.ericsson.neptune.distributed.component.jaxb.AuthorizationDataListType;
import com.ericsson.neptune.distributed.component.jaxb.AuthorizationDataType;
import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.ericsson.neptune.distributed.component.jaxb.GroupMenuItemType;
import com.ericsson.neptune.distributed.component.jaxb.LocationListType;
import com.ericsson.neptune.distributed.component.jaxb.LocationType;
import com.ericsson.neptune.distributed.component.jaxb.MenuItemListType;
import com.ericsson.neptune.distributed.component.jaxb.MenuItemType;
import com.ericsson.neptune.distributed.component.jaxb.NamedLocationType;
import com.ericsson.neptune.distributed.component.jaxb.PathMappingType;
import com.ericsson.neptune.distributed.component.jaxb.PortletListType;
import com.ericsson.neptune.distributed.component.jaxb.PortletType;
import com.ericsson.neptune.distributed.component.jaxb.StyleListType;
import com.ericsson.neptune.distributed.component.jaxb.StyleType;
import com.ericsson.neptune.distributed.component.jaxb.URLMenuItemType;
import com.ericsson.neptune.distributed.component.jaxb.URLType;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.ui.componentmgr.client.ComponentRegistrationDataService;
import com.sysavio.neptune.ui.portalpage.client.HtmlPortletConfig;
import com.sysavio.neptune.ui.portalpage.client.PortletConfig;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MappingMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemProxy;
import com.sysavio.neptune.widgettoolkit.client.menu.URLMenuItem;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Used by the UI to determine data required for display purposes. Obeys user authorization.
 * 
 */
public class ComponentRegistrationDataServiceImpl implements ComponentRegistrationDataService,
    NeptuneRemoteService {
    private static final Logger logger = Logger.getLogger(ComponentRegistrationDataServiceImpl.class);

    /**
     * Null until the first call to getComponentSynchService, which injects it; always reach it
     * through that accessor rather than reading the field.
     */
    private IComponentSynchronizer componentSyncService = null;

    /**
     * Cache of the synchronizer's registration data shared by menu and portlet requests. Null
     * means not yet loaded; the update and delete methods replace it with a fresh copy.
     */
    private List<ComponentType> registeredComponents = null;

    // Cached "RCS Only" license flag, read once on first use
    private Boolean isRCSOnly = null;

    /**
     * Whitelist of style names, compared in lower case, that may be copied into a portlet config;
     * any other style is dropped.
     */
    private static final List<String> VALID_STYLE = Arrays.asList(new String[] {"height"});

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRelativePath() {
        // Return the URL that the client side proxy uses to connect to the server.
        return "service/componentRegistrationDataService";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getServiceImplementation() {
        return getClass();
    }

    /**
     * Gets registered components.
     * 
     * @return {@link List} of component objects
     * @throws NeptuneException on error
     */
    private List<ComponentType> getRegisteredComponents() throws NeptuneException {
        // Loads the data only on first use and reuses it afterwards. If the synchronizer returns
        // null the cache stays null, so the next call fetches again.
        if (registeredComponents == null) {
            registeredComponents = getComponentSynchService().getComponentRegistrationData();
        }
        return registeredComponents;
    }

    @Override
    public Boolean updateComponentRegistration(String componentName) {
        // The license check runs before the synchronizer is touched. EPG matches in any case, and
        // a null name is refused, because equalsIgnoreCase(null) is false.
        if (isRCSOnlyLicense() && !"EPG".equalsIgnoreCase(componentName)) {
            //if user has RCSS only license then don't allow any component other than EPG to register (and create menus)
            logger.warn("This system is licensed for 'RCS Only' deployment, " + componentName
                + " would not continue with registration and menu population.");
            return Boolean.FALSE;
        }

        boolean result = getComponentSynchService().updateRegistration(componentName);
        // Reloads the cache whatever the update returned, so the next menu or portlet request
        // reflects the synchronizer's current state.
        registeredComponents = getComponentSynchService().getComponentRegistrationData();
        return new Boolean(result);
    }

    @Override
    public void deleteComponentRegistration(List<String> componentNames) {
        getComponentSynchService().deleteComponentRegistrationData(componentNames);
        // Reloads the cache so deleted components stop appearing in menus and portlets.
        registeredComponents = getComponentSynchService().getComponentRegistrationData();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<MenuItemBase> getComponentsTabMenu() throws NeptuneException {
        List<ComponentType> components = getRegisteredComponents();
        List<MenuItemBase> tabList = new ArrayList<MenuItemBase>();
        // Roles are read once per request and passed down to every authorization check below.
        Set<String> roles = NeptuneAuthorizationManager.getAuthorizationService().getAuthorizedRoles();
        for (ComponentType component : components) {
            LocationListType locationListType = component.getLocations();
            Map<String, String> locationMap = getLocationMap(locationListType);
            // A component without a location list gets no default location, so its blank-location
            // URLs resolve to just their path.
            LocationType defaultLocation = (locationListType == null) ? null : locationListType.getDefaultLocation();
            MenuItemListType menuItemListType = component.getMenuItems();
            // Components that declare no menu items add nothing to the tab list.
            if (menuItemListType != null) {
                List<MenuItemType> menuList = menuItemListType.getMenuGroupOrMenuItem();
                buildMenu(tabList, menuList, locationMap, defaultLocation, roles);
            }
        }

        return tabList;
    }

    private void buildMenu(List<MenuItemBase> menuUI, List<MenuItemType> menuSpec,
        Map<String, String> locationMap, LocationType defaultLocation, Set<String> roles) {
        for (MenuItemType next : menuSpec) {
            if (next instanceof GroupMenuItemType) {
                GroupMenuItemType groupType = (GroupMenuItemType) next;
                MenuItemBase item;
                List<MenuItemBase> subMenu = new ArrayList<MenuItemBase>();
                // Groups get no authorization check of their own, so a group whose children are
                // all filtered out is still added with an empty submenu. Merge-required groups
                // become proxies, and their display name is set after construction.
                if (groupType.isMergeRequired()) {
                    item = new MenuItemProxy(next.getName(), subMenu);
                    item.setDisplayName(groupType.getDisplayName());
                } else {
                    item = new GroupMenuItem(next.getName(), next.getDisplayName(), subMenu);
                }
                // The item is added before recursion, but it holds the same subMenu list, so the
                // children filled in below still appear under it.
                menuUI.add(item);
                buildMenu(subMenu, groupType.getChildren().getMenuGroupOrMenuItem(), locationMap,
                    defaultLocation, roles);
            } else if (next instanceof URLMenuItemType) {
                URLMenuItemType urlMenuType = (URLMenuItemType) next;
                // URL items the user lacks permission for are skipped silently, together with
                // their mappings.
                if (isUserAuthorized(roles, urlMenuType.getAuthorization())) {
                    // When mappings are present they take priority over the item's URL. Their base
                    // is the default location only; named locations are not consulted.
                    if(urlMenuType.getMappings() != null) {
                        menuUI.add(new MappingMenuItem(urlMenuType.getName(), urlMenuType.getDisplayName(),
                            (defaultLocation == null) ? "" : defaultLocation.getValue(),
                            urlMenuType.getMappings().getDefaultMapping(), getMappings(urlMenuType.getMappings().getMapping())));
                    } else {
                        menuUI.add(new URLMenuItem(next.getName(), next.getDisplayName(), getUrl(locationMap, defaultLocation,
                            urlMenuType.getUrl())));
                    }
                }
            }
        }
    }

    /**
     * Turns path mappings into a pattern-to-path map; a duplicate pattern keeps the last path, and
     * a null list gives an empty map.
     */
    private Map<String, String> getMappings(List<PathMappingType> mappings) {
        Map<String, String> m = new HashMap<String, String>();
        if (mappings != null) {
            for (PathMappingType pmt : mappings) {
                m.put(pmt.getPattern(), pmt.getPath());
            }
        }
        return m;
    }

    @Override
    public List<PortletConfig> getComponentsPortlets() throws NeptuneException {
        List<ComponentType> components = getRegisteredComponents();
        List<PortletConfig> portletList = new ArrayList<PortletConfig>();
        Set<String> roles = NeptuneAuthorizationManager.getAuthorizationService().getAuthorizedRoles();

        for (ComponentType component : components) {
            LocationListType locationListType = component.getLocations();
            Map<String, String> locationMap = getLocationMap(locationListType);
            LocationType defaultLocation = (locationListType == null) ? null : locationListType
                .getDefaultLocation();
            PortletListType portletListType = component.getPortlets();
            if (portletListType != null) {
                List<PortletType> portletTypes = portletListType.getPortlet();
                for (PortletType portletType : portletTypes) {
                    if (isUserAuthorized(roles, portletType.getAuthorization())) {
                        // The component's display name is passed first, next to the portlet's own
                        // name and display name; the URL resolves the same way as for menu items.
                        HtmlPortletConfig portletConfig = new HtmlPortletConfig(component.getDisplayName(), portletType.getName(),
                            portletType.getDisplayName(), getUrl(locationMap, defaultLocation, portletType.getUrl()));

                        // styles
                        portletConfig.getStyles().putAll(getPortletStyles(portletType.getStyles()));

                        portletList.add(portletConfig);
                    }
                }
            }
        }
        return portletList;
    }

    /**
     * Keys are lowercased, so a style "Height" with value "300px" becomes "height" -> "300px",
     * while "width" is dropped. A null or empty style list returns an immutable empty map, which
     * putAll accepts.
     */
    private Map<String, String> getPortletStyles(StyleListType styles) {
        if ((styles != null) && (styles.getStyle() != null) && !styles.getStyle().isEmpty()) {
            Map<String, String> m = new HashMap<String, String>();
            for (StyleType style : styles.getStyle()) {
                if (style.getName() != null && VALID_STYLE.contains(style.getName().toLowerCase())) {
                    m.put(style.getName().toLowerCase(), style.getValue());
                }
            }
            return m;
        }
        return Collections.<String, String> emptyMap();
    }
    
    /**
     * Resolves a base URL and appends the path. A blank location name uses the default location's
     * value. A named location is looked up, and an unknown name logs an error and uses "" as the
     * base. Example: base "srv/app" and path "x.html" give "srv/app/x.html". An empty base yields
     * just the path, and with no URL type the result is the default location value or "".
     */
    private String getUrl(Map<String, String> locationMap, LocationType defaultLocation, URLType urlType) {
        String url = "";
        if (urlType != null) {
            String locationName = urlType.getLocationName();
            if (locationName == null || locationName.trim().isEmpty()) {
                if (defaultLocation != null) {
                    url = defaultLocation.getValue();
                }
            } else {
                url = locationMap.get(locationName);
                if (url == null) {
                    logger.error("No location found with location name=" + locationName);
                    url = "";
                }
            }
            // A slash is inserted only between a non-empty base and the path, and only when the
            // base lacks one; this avoids both a leading slash and a double slash.
            if (!url.isEmpty() && !url.endsWith("/")) {
                url += "/";
            }
            url += urlType.getPath();
        } else if (defaultLocation != null) {
            url = defaultLocation.getValue();
        }
        return url;
    }

    /**
     * Maps each location name to its value; a duplicate name keeps the last value, and a null list
     * gives an empty map.
     */
    private Map<String, String> getLocationMap(LocationListType locationListType) {
        Map<String, String> locNameValueMap = new HashMap<String, String>();
        if (locationListType != null) {
            for (NamedLocationType namedLoc : locationListType.getLocation()) {
                locNameValueMap.put(namedLoc.getName(), namedLoc.getValue());
            }
        }
        return locNameValueMap;
    }

    /**
     * Every listed permission must be held. Each becomes a role string such as module "EPG",
     * permission "view" -> "EPG_view". A null list or an empty permission list allows access.
     */
    private boolean isUserAuthorized(Set<String> roles, AuthorizationDataListType authListType) {
        if (authListType == null) {
            return true;
        }
        List<AuthorizationDataType> authList = authListType.getPermission();
        for (AuthorizationDataType permission : authList) {
            if (roles.contains(permission.getModuleName() + "_" + permission.getPermissionName()) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates component synchronizer service instance if its not already existing.
     * 
     */
    private IComponentSynchronizer getComponentSynchService() {
        // Injected once under this lookup name and kept for the life of the instance.
        if (componentSyncService == null) {
            componentSyncService = (IComponentSynchronizer) InjectionUtil.injectInstance("cms/ComponentSynchronizer/local",
                IComponentSynchronizer.class);
        }
        return componentSyncService;
    }

    private Boolean isRCSOnlyLicense() {
        if (isRCSOnly == null) {
            // Defaulted to false before the license is read, so a failed read leaves false cached
            // and is not retried.
            isRCSOnly = Boolean.FALSE;
            ILicenseManager licenseManager = (ILicenseManager) InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
            try {
                // parseBoolean accepts only "true" in any case; a missing property (null) or any
                // other text leaves the flag false.
                if (Boolean.parseBoolean(licenseManager.getProperty("IsRCSOnly"))) {
                    isRCSOnly = Boolean.TRUE;
                }
            } catch (InvalidLicenseException e) {
                logger.error("Failed to read license for IsRCSOnly", e);
            }
        }
        return isRCSOnly;
    }
}
