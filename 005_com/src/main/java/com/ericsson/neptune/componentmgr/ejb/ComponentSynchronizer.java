package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.ericsson.neptune.componentmgr.service.ICompactComponentSynchronizer;
import com.ericsson.neptune.componentmgr.service.IComponentManager;
import com.ericsson.neptune.componentmgr.service.ILicenseAwareComponentSynchronizer;
import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.ericsson.neptune.distributed.component.jaxb.ObjectFactory;
import com.ericsson.neptune.security.util.HttpConnUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.sysavio.neptune.authorization.service.IInternalModuleSynchronizer;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.validation.ValidationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * {@code ComponentSynchronizer}
 * <p>
 * Synchronizes registered components with the realm.
 */
@Stateless
public class ComponentSynchronizer implements ILicenseAwareComponentSynchronizer {

    /**
     * Milliseconds, as passed to the connect and read timeouts: 15000 is 15 seconds.
     */
    private static final int DEFAULT_TIMEOUT = 15000;
    private static final Logger logger = Logger.getLogger(ComponentSynchronizer.class);

    @EJB
    private IComponentManager componentManager;

    @EJB
    private IConfigurationService configurationService;

    @EJB
    private IInternalModuleSynchronizer moduleSyncService;

    private ISettingsService settingsService;

    private IClusterService clusterService;

    @EJB
    private ICompactComponentSynchronizer epgComponentSynchronizer;

    private static final String REGISTRATION_SERVICE_LOCATOR = "/component";
    private static final String REMOTE_COMPONENTS_SETTING = "com.ericsson.cms.neptune.remotecomponents";

    private int connectionTimeout = DEFAULT_TIMEOUT;

    /**
     * Registration data from components that answered the last poll, keyed by component name; it
     * is cleared at the start of each full synchronization. The bean is stateless, so its instances
     * are pooled: the map is static, shared by all of them.
     */
    private static Map<String, ComponentType> registeredRemoteComponents = Maps.newConcurrentMap();

    /**
     * The timeout is read once, when the settings service is injected; later changes to the
     * setting are not picked up by this instance.
     */
    @EJB
    public void setSettingsService(ISettingsService settingsService) {
        this.settingsService = settingsService;
        initConnectionTimeout();
    }

    /**
     * Runs in its own transaction, so component status saves commit independently of any caller
     * transaction.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void synchronize() {
        // Modules are synchronized before the remote components are polled.
        moduleSyncService.synchronize();
        moduleSyncService.updateAdministratorRoles();
        moduleSyncService.updateServicesUserRoles();

        List<Component> components = getComponents();
        // Clearing first means a component that fails to answer this round drops out of the
        // registration data.
        registeredRemoteComponents.clear();
        for (Component component : components) {
            updateComponentInfo(component);
        }

        synchronizeOtherCompactComponents(components);

        logger.debug("Registered remote components after updating: " + registeredRemoteComponents);
    }

    protected void synchronizeOtherCompactComponents(List<Component> components) {
        // Only the master node registers the compact component and checks its package.
        if (!getClusterService().isMaster()) {
            return;
        }

        List<String> componentNames = convertComponentNames(components);

        // Unboxed in the if below, so a null result would throw.
        Boolean isNewCompactComponent = epgComponentSynchronizer.isNewCompactComponent(componentNames);
        if (isNewCompactComponent) {
            logger.info("Detected valid license for component [" + epgComponentSynchronizer.getComponentName()
                    + "], now synchronizing component registration info on Master node.");

            Component component = epgComponentSynchronizer.createComponentRegistrationData();
            updateComponentInfo(component);
        }
        epgComponentSynchronizer.checkDeployedPackage();
    }

    private List<String> convertComponentNames(List<Component> components) {
        if (components == null) {
            return Lists.newArrayList();
        }

        // Lists.transform returns a lazy view, so names are read from the list on each access.
        return Lists.transform(components, component -> component.getName());
    }

    @Override
    public boolean updateRegistration(String componentName) {
        Component component = componentManager.getComponent(componentName);
        if (component == null) {
            logger.error("Cannot update registration for component - No component exists with name " + componentName);
            return false;
        }

        // Any failure while fetching or syncing is logged and reported as false.
        try {
            return updateComponentInfo(component);
        } catch (Exception e) {
            logger.warn(e);
            return false;
        }
    }

    /**
     * True only when registration data was fetched; roles are refreshed after each successful
     * component.
     */
    private boolean updateComponentInfo(Component component) {
        ComponentType componentType = getRegistrationData(component);
        if (componentType != null) {
            moduleSyncService.synchronize(component.getId(), new ComponentTypeModuleProvider(componentType));
            moduleSyncService.updateAdministratorRoles();
            moduleSyncService.updateServicesUserRoles();

            return true;
        }

        return false;
    }

    private void initConnectionTimeout() {
        try {
            // The setting must be a decimal string in milliseconds, for example "30000" for 30
            // seconds; a missing or unparsable value falls back to the default.
            connectionTimeout = Integer.parseInt((String) settingsService.getProperties(REMOTE_COMPONENTS_SETTING).get("connection_timeout"));
        } catch (Exception ex) {
            connectionTimeout = DEFAULT_TIMEOUT;
            logger.error("Unable to parse setting " + REMOTE_COMPONENTS_SETTING + ". Using default value " + connectionTimeout, ex);
        }
    }

    @Override
    public List<ComponentType> getComponentRegistrationData() {
        ArrayList<ComponentType> types = Lists.newArrayList(registeredRemoteComponents.values());
        Collections.sort(types, (p1, p2) -> p1.getDisplayName().compareTo(p2.getDisplayName()));
        return types;
    }

    @Override
    public void deleteComponentRegistrationData(List<String> componentNames) {
        for (String name : componentNames) {
            registeredRemoteComponents.remove(name);
        }
    }

    private String getRegistrationUrl(Component component) {
        String baseURL = component.getBaseURL();
        if ((baseURL != null) && (!baseURL.endsWith("/"))) {
            baseURL += "/";
        }

        // Registration service will be called as {base_url}/{component name}/component
        return baseURL + component.getName() + REGISTRATION_SERVICE_LOCATOR;
    }

    private List<Component> getComponents() {
        return componentManager.getComponents();
    }

    private Unmarshaller getComponentTypeUnmarshaller() throws JAXBException {
        Class<ObjectFactory> factoryClass = ObjectFactory.class;
        // A new JAXB context is built on every call.
        JAXBContext jaxbContext = JAXBContext.newInstance(factoryClass.getPackage().getName(), factoryClass.getClassLoader());
        return jaxbContext.createUnmarshaller();
    }

    private ComponentType unmarshallComponentType(Component component) throws IOException, KeyManagementException,
            NoSuchAlgorithmException {
        String url = getRegistrationUrl(component);
        InputStream inputStream = null;

        try {
            HttpURLConnection conn = createConnection(url);
            conn.connect();

            // Any other status is logged and yields null, so the component stays inactive.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 200
                inputStream = conn.getInputStream();
                String xmlResponse = IOUtils.toString(inputStream);
                // Parse without DTDs or external entities
                XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
                xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(new StringReader(xmlResponse));
                @SuppressWarnings("unchecked")
                JAXBElement<ComponentType> element = (JAXBElement<ComponentType>)getComponentTypeUnmarshaller()
                        .unmarshal(xmlReader);
                return element.getValue();
            } else {
                logger.error("Component [" + component.getName() + "] registration response Error: " + conn.getResponseCode() + ", "
                        + conn.getResponseMessage());
            }
        } catch (JAXBException | XMLStreamException e) {
            logger.error("Could not parse registration data :" + e.getLocalizedMessage(), e);
            return null;
        } finally {
            // Runs on every path, including early returns and exceptions.
            IOUtils.closeQuietly(inputStream);
        }
        return null;
    }

    private ComponentType getRegistrationData(Component component) {
        ComponentType componentType = null;

        // Marked inactive first, so any failure below leaves it inactive; it becomes active only
        // after registration data is parsed.
        component.setStatusId(IComponentManager.ComponentStatusType.INACTIVE.id());

        try {
            componentType = unmarshallComponentType(component);
            if (componentType != null) {
		        component.setStatusId(IComponentManager.ComponentStatusType.ACTIVE.id());
                component.setLastSuccessfulSynchTimestamp(new Date());
                // Only components whose data parsed are cached.
                registeredRemoteComponents.put(component.getName(), componentType);
                logger.debug("Component [" + component.getName() + "] Started.");
            }
        } catch (Exception e) {
            logger.error("Component registration failed for " + component.getName(), e);
        }

        // Saved whether or not the fetch worked, so the status is persisted; save errors are
        // logged, not thrown.
        try {
            saveComponent(component);
        } catch (Exception e) {
            String message = "Failed to set status for Component[" + component.getName() + "]. " + e.getLocalizedMessage();
            logger.error(message, e);
        }

        return componentType;
    }

    protected void saveComponent(Component component) throws ValidationException {
        // A component without an id, such as the one built for the compact component, is created;
        // any other is updated.
        if (component.getId() == null) {
            componentManager.create(component);
        } else {
            componentManager.update(component);
        }
    }

    private HttpURLConnection createConnection(String url) throws IOException,
            KeyManagementException, NoSuchAlgorithmException {
        HttpURLConnection conn = Objects.requireNonNull(HttpConnUtil.openHttpConnection(url),
                "Failed to create http connection with: " + url);
        conn.setDoOutput(true);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Content-Type", "application/text");
        // Connect and read each have their own limit, so one unresponsive component can hold the
        // poll for up to twice this value.
        conn.setConnectTimeout(connectionTimeout);
        conn.setReadTimeout(connectionTimeout);
        return conn;
    }

    @Override
    public void synchronizeBaseOnLicense() {
        moduleSyncService.synchronize();
        moduleSyncService.updateAdministratorRoles();
        moduleSyncService.updateServicesUserRoles();

        List<Component> components = getComponents();
        registeredRemoteComponents.clear();

        // The license and master checks are repeated for every component on each pass.
        for (Component component : components) {
            boolean isEpgComponent = component.getName().equals(epgComponentSynchronizer.getComponentName());
            boolean isLicensed = epgComponentSynchronizer.isLicensed();
            boolean isLicensedEpgComponent = isEpgComponent && isLicensed;
            boolean isMaster = getClusterService().isMaster();

            // first. update available component info.
            if (!isEpgComponent || isLicensedEpgComponent) {
                updateComponentInfo(component);
            }

            // second. check the deployed package.
            if (isLicensedEpgComponent && isMaster) {
                epgComponentSynchronizer.checkDeployedPackage();
            }

            // third. auto remove epg from remote component registration list.
            if (isEpgComponent && !isLicensed && isMaster) {
                logger.info("EPG manager license is not found, remove epg from the remote component registration automatically on Master node.");
                componentManager.deleteComponent(component.getId());
            }
        }
    }

    protected IClusterService getClusterService() {
        // Looked up on first use and kept on this instance.
        if (clusterService == null) {
            clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        }

        return clusterService;
    }

}
