/*
 * Serves the UI with menus and portlets built from the component registration data held by the
 * component synchronizer, and forwards registration updates and deletions to it. For menus,
 * components are put in a fixed order, each component's named locations are gathered into a map,
 * and its menu tree is walked recursively into group, proxy, URL or mapping items, dropping URL
 * items whose permissions the user's roles lack. Portlets pass through the same location and
 * permission handling, plus a geo filter read from a file and a whitelist of style names. The
 * RCS-only license flag is fetched lazily and kept in an instance field for later calls.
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
import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class ComponentRegistrationDataServiceImpl
        implements ComponentRegistrationDataService, NeptuneRemoteService {

    private static final Logger logger = Logger.getLogger(ComponentRegistrationDataServiceImpl.class);
    /**
     * Display filter value, matched ignoring case, that hides a portlet unless the geo file
     * enables geo.
     */
    private static final String ENABLE_BY_GEO = "isGeo";
    /**
     * File whose whole content must equal GEO_ENABLE_VALUE for geo-filtered portlets to be
     * included.
     */
    public static final String GEO_ENABLE = "/opt/sysavio/cms/geo/geoEnabled";
    public static final String GEO_ENABLE_VALUE = "Y";

    /**
     * Only style names in this list, compared in lower case, are copied onto portlet configs.
     */
    private static final List<String> VALID_STYLE = Arrays.asList("height");

    /**
     * Source of all registration data, looked up through the injection utility when the instance
     * is created.
     */
    private IComponentSynchronizer componentSyncService =
            (IComponentSynchronizer) InjectionUtil.injectInstance("cms/ComponentSynchronizer/local", IComponentSynchronizer.class);

    /**
     * Display order for components by lower-cased name; any name not listed sorts after these
     * three.
     */
    private static final List<String> COMPONENTS_ORDER = Arrays
            .asList("epg", "workflow", "monitoring");

    // Cached "RCS Only" license flag, read once on first use
    private Boolean isRCSOnly = null;

    public String getRelativePath() {
        return "service/componentRegistrationDataService";
    }

    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    /**
     * Returns FALSE without contacting the synchronizer when the license is RCS-only and the name
     * is not EPG in any case, so "epg" still passes; otherwise returns the synchronizer's result.
     */
    public Boolean updateComponentRegistration(String componentName) {
        if (isRCSOnlyLicense() && !"EPG".equalsIgnoreCase(componentName)) {
            //if user has RCSS only license then don't allow any component other than EPG to register (and create menus)
            logger.warn("This system is licensed for 'RCS Only' deployment, " + componentName
                + " would not continue with registration and menu population.");
            return Boolean.FALSE;
        }
        return componentSyncService.updateRegistration(componentName);
    }

    /**
     * Names go straight to the synchronizer; unlike updates, deletion has no license check.
     */
    public void deleteComponentRegistration(List<String> componentNames) {
        componentSyncService.deleteComponentRegistrationData(componentNames);
    }

    /**
     * Retrieves the CMS component related menu
     *
     * @return List of registered component menus
     */
    public List<MenuItemBase> getComponentsTabMenu() throws NeptuneException {
        List<ComponentType> components = componentSyncService.getComponentRegistrationData();
        sortComponent(components); // Set the order for display on UI.
        List<MenuItemBase> tabList = new ArrayList<>();
        // Roles are read once and shared by the whole recursive build, so every permission check
        // in this call uses the same set.
        Set<String> roles = NeptuneAuthorizationManager.getAuthorizationService().getAuthorizedRoles();
        for (ComponentType component : components) {
            // A component without locations gets an empty map and a null default location, so its
            // URL items resolve to just their path.
            LocationListType locationListType = component.getLocations();
            Map<String, String> locationMap = getLocationMap(locationListType);
            LocationType defaultLocation = (locationListType == null) ? null : locationListType.getDefaultLocation();
            MenuItemListType menuItemListType = component.getMenuItems();
            // Components with no menu items add nothing to the tabs but still take part in the
            // sort.
            if (menuItemListType != null) {
                List<MenuItemType> menuList = menuItemListType.getMenuGroupOrMenuItem();
                buildMenu(tabList, menuList, locationMap, defaultLocation, roles);
            }
        }
        logger.debug("Got component menus: " + tabList.stream().map(MenuItemBase::getName).collect(Collectors.joining(",")));
        return tabList;
    }

    /**
     * Sort on defined component order
     */
    void sortComponent(List<ComponentType> components) {
        // List.sort is stable, so components outside COMPONENTS_ORDER keep their relative order.
        // Example: names Monitoring, Other, EPG get keys 2, 3, 0 and sort to EPG, Monitoring,
        // Other.
        components.sort(Comparator.comparingInt(o -> {
            int order = COMPONENTS_ORDER.indexOf(o.getName().toLowerCase());
            return (order == -1) ? COMPONENTS_ORDER.size() : order;
        }));
    }

    /**
     * Build GroupMenuItem
     */
    private void buildGroupMenuItem(GroupMenuItemType groupType, List<MenuItemBase> menuUI,
                                    Map<String, String> locationMap, LocationType defaultLocation,
                                    Set<String> roles) {
        Object o;
        String localizedDisplayName = getLocalizedDisplayName(groupType);
        List<MenuItemBase> subMenu = new ArrayList<>();
        // Merge-required groups become a MenuItemProxy and the rest a GroupMenuItem; both are
        // given the same subMenu list, which is still empty at this point.
        if (groupType.isMergeRequired()) {
            o = new MenuItemProxy(groupType.getName(), (List<MenuItemBase>) subMenu);
            ((MenuItemProxy) o).setDisplayName(localizedDisplayName);
        } else {
            o = new GroupMenuItem(groupType.getName(),
                    localizedDisplayName, (List<MenuItemBase>) subMenu);
        }
        // The group is appended before its children are built into subMenu, so it stays in the
        // result even when every child is filtered out by authorization; groups have no permission
        // check of their own.
        menuUI.add((MenuItemBase) o);
        // Recursion through buildMenu handles nested groups to any depth, passing down the same
        // location map, default location and roles.
        buildMenu(subMenu, groupType.getChildren().getMenuGroupOrMenuItem(), locationMap, defaultLocation, roles);
    }

    /**
     * Build URLMenuItem
     */
    private void buildURLMenuItem(URLMenuItemType urlMenuType, List<MenuItemBase> menuUI,
                                  Map<String, String> locationMap, LocationType defaultLocation,
                                  Set<String> roles) {
        // Unauthorized items are skipped with no placeholder left in the menu.
        if (!isUserAuthorized(roles, urlMenuType.getAuthorization())) {
            return;
        }
        String localizedDisplayName = getLocalizedDisplayName(urlMenuType);

        // Items with mappings become a MappingMenuItem built from the default location value
        // (empty string if none) and the pattern-to-path map; the item's url element and the
        // location map are not used on this branch.
        if (urlMenuType.getMappings() != null) {
            menuUI.add(new MappingMenuItem(urlMenuType.getName(),
                    localizedDisplayName,
                    (defaultLocation == null) ? "" : defaultLocation.getValue(),
                    urlMenuType.getMappings().getDefaultMapping(),
                    getMappings(urlMenuType.getMappings().getMapping())
            ));
        } else {
            menuUI.add(new URLMenuItem(urlMenuType.getName(),
                    localizedDisplayName,
                    getUrl(locationMap, defaultLocation, urlMenuType.getUrl())));
        }
    }

    /**
     * Builds menu structure from the registered menu items
     *
     * @param menuUI      menu that needs to be populated with menus from xml
     * @param menuSpec    menuItems from xml
     * @param locationMap map of location names ant its URL
     * @param roles       Roles of current user
     */
    private void buildMenu(List<MenuItemBase> menuUI, List<MenuItemType> menuSpec,
                           Map<String, String> locationMap, LocationType defaultLocation, Set<String> roles) {
        // Entries that are neither group nor URL items are ignored.
        for (MenuItemType next : menuSpec) {
            if (next instanceof GroupMenuItemType) {
                buildGroupMenuItem((GroupMenuItemType) next, menuUI, locationMap, defaultLocation, roles);
            } else if (next instanceof URLMenuItemType) {
                buildURLMenuItem((URLMenuItemType) next, menuUI, locationMap, defaultLocation, roles);
            }
        }
    }


    private String getLocalizedDisplayName(MenuItemType next) {
        // The locale comes from the current thread, so the same item can localize differently per
        // request.
        String locale = I18nLocaleUtil.getThreadScopeLocaleValue();
        String defaultValue = next.getDisplayName();
        // Example: name "Channel Lineup" gives key menuItem.ChannelLineup; the registered display
        // name is the fallback when the bundle has no value for that key.
        String localeKey = getMenuItemKey(next.getName());
        return ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments(localeKey, defaultValue, locale);
    }

    /**
     * Locale key for the menu item name: menuItem.<name without whitespace>
     */
    private String getMenuItemKey(String menuItemName) {
        return "menuItem." + menuItemName.replaceAll("\\s+", "");
    }

    /**
     * Get all the mappings as pattern to path
     */
    private Map<String, String> getMappings(List<PathMappingType> mappings) {
        // Null input yields an empty map; a repeated pattern keeps the last path.
        Map<String, String> m = new HashMap<>();
        if (mappings != null) {
            for (PathMappingType pmt : mappings) {
                m.put(pmt.getPattern(), pmt.getPath());
            }
            return m;
        } else {
            return m;
        }
    }

    /**
     * Returns Geo enable status:
     * enabled only when the file content is Y
     *
     * @return Enable/Disable
     */
    public boolean isGeoEnable(String fileName) {
        boolean geoEnable = false;
        try (FileInputStream fileInputStream = new FileInputStream(new File(fileName))) {
            // The entire file content must equal Y exactly; for example a file holding Y followed
            // by a newline, or a lower-case y, reads as disabled.
            if (GEO_ENABLE_VALUE.equals(IOUtils.toString(fileInputStream, Charset.defaultCharset()))) {
                geoEnable = true;
            }
        } catch (FileNotFoundException e) {
            // A missing file is treated as disabled and only warned about; other read errors also
            // leave the result false.
            logger.warn("Geo file (" + fileName + ") doesn't exist.");
        } catch (IOException ex) {
            logger.warn("Could not read Geo file (" + fileName + "). " + ex.getMessage(), ex);
        }
        return geoEnable;
    }

    /**
     * Retrieves the CMS component related portlets
     *
     * @return List of registered component portlets
     */
    public List<PortletConfig> getComponentsPortlets() throws NeptuneException {
        // Unlike the tab menu, components are not sorted here, so portlets follow the order the
        // synchronizer returns.
        List<ComponentType> components = componentSyncService.getComponentRegistrationData();
        List<PortletConfig> portletList = new ArrayList<>();
        Set<String> roles = NeptuneAuthorizationManager.getAuthorizationService().getAuthorizedRoles();
        for (ComponentType component : components) {
            PortletListType portletListType = component.getPortlets();
            // Components without portlets are skipped before their locations are processed.
            if (portletListType == null) {
                continue;
            }
            LocationListType locationListType = component.getLocations();
            Map<String, String> locationMap = getLocationMap(locationListType);
            // The component's display name is passed down and becomes the first argument of each
            // portlet config.
            findValidPortletConfig(portletListType.getPortlet(), locationListType, locationMap,
                    component.getDisplayName(), roles, portletList);
        }

        return portletList;
    }

    public void findValidPortletConfig(List<PortletType> portletTypes, LocationListType locationListType,
                                       Map<String, String> locationMap,
                                       String displayName,
                                       Set<String> roles,
                                       List<PortletConfig> portletList) {
        // Returns before reading the geo file when there is nothing to filter.
        if (portletTypes == null || portletTypes.isEmpty()) {
            return;
        }
        LocationType defaultLocation = (locationListType == null) ? null : locationListType.getDefaultLocation();
        // The geo file is read once per call, so once per component with portlets, and the result
        // applies to all of that component's portlets.
        boolean isDisableGeo = !isGeoEnable(GEO_ENABLE);
        logger.debug("Geo file ( GEO_ENABLE) status:" + !isDisableGeo);
        for (PortletType portletType : portletTypes) {
            // Only portlets whose display filter equals isGeo in any case are hidden when geo is
            // off; other filter values have no effect here.
            if (ENABLE_BY_GEO.equalsIgnoreCase(portletType.getDisplayFilter()) && isDisableGeo) {
                logger.debug("Skip the Portlet:"
                        + portletType.getDisplayName() + ", DisplayFilter:" + portletType.getDisplayFilter());
                continue;
            }
            if (isUserAuthorized(roles, portletType.getAuthorization())) {
                HtmlPortletConfig portletConfig = new HtmlPortletConfig(displayName, portletType.getName(),
                        portletType.getDisplayName(), getUrl(locationMap, defaultLocation, portletType.getUrl()));
                // Only whitelisted styles are added, overwriting same-named entries already in the
                // config's style map.
                portletConfig.getStyles().putAll(getPortletStyles(portletType.getStyles()));
                portletList.add(portletConfig);
            }
        }
    }

    private Map<String, String> getPortletStyles(StyleListType styles) {
        // A null list, null style collection or empty collection all give an empty map, so putAll
        // adds nothing.
        if ((styles != null) && (styles.getStyle() != null) && (!styles.getStyle().isEmpty())) {
            Map<String, String> m = new HashMap<>();
            for (StyleType style : styles.getStyle()) {
                // Example: a style named Height with value 300px is stored as height mapped to
                // 300px; a style named width is dropped.
                if ((style.getName() != null) && (VALID_STYLE.contains(style.getName().toLowerCase()))) {
                    m.put(style.getName().toLowerCase(), style.getValue());
                }
            }
            return m;
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * With no url element the default location value is returned as is, with no slash added;
     * otherwise a blank location name uses the default location and a named one is looked up in
     * locationMap, logging an error and using an empty base when absent.
     */
    private String getUrl(Map<String, String> locationMap, LocationType defaultLocation, URLType urlType) {
        String url = "";
        if (urlType == null) {
            if (defaultLocation != null) {
                url = defaultLocation.getValue();
            }
        } else {
            String locationName = urlType.getLocationName();
            if ((locationName == null) || (locationName.trim().isEmpty())) {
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
            // A slash goes between base and path only when the base is non-empty and lacks one.
            // Example: base srv/app and path page.html give srv/app/page.html; an empty base gives
            // just page.html.
            if (!url.isEmpty() && !url.endsWith("/")) {
                url += "/";
            }
            url += urlType.getPath();
        }

        return url;
    }

    private Map<String, String> getLocationMap(LocationListType locationListType) {
        Map<String, String> locNameValueMap = new HashMap<>();
        if (locationListType == null) {
            return locNameValueMap;
        }

        // Repeated location names keep the last value.
        for (NamedLocationType namedLoc : locationListType.getLocation()) {
            locNameValueMap.put(namedLoc.getName(), namedLoc.getValue());
        }
        return locNameValueMap;
    }


    /**
     * A null permission list means no requirement; otherwise every listed permission must match,
     * and an empty list also passes.
     */
    private boolean isUserAuthorized(Set<String> roles, AuthorizationDataListType authListType) {
        if (authListType == null) {
            return true;
        }
        List<AuthorizationDataType> authList = authListType.getPermission();
        for (AuthorizationDataType p : authList) {
            // Role strings are module name, underscore, permission name: module epg with
            // permission view requires role epg_view, and one missing role denies the item.
            if (!roles.contains(p.getModuleName() + "_" + p.getPermissionName())) {
                return false;
            }
        }
        return true;
    }


    private Boolean isRCSOnlyLicense() {
        if (isRCSOnly == null) {
            // Set to FALSE before the lookup, so a license read failure is cached as not RCS-only
            // and never retried.
            isRCSOnly = Boolean.FALSE;
            ILicenseManager licenseManager = (ILicenseManager) InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
            try {
                // Boolean.parseBoolean gives false for anything but "true" in any case, including
                // a null property value.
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
