/*
 * Polls each registered remote component over HTTP for its XML registration descriptor and feeds
 * the parsed result to the module synchronizer, which maintains authorization modules and roles.
 * synchronize loads the request timeout, runs the internal module sync and clears the in-memory
 * registration cache. It then fetches each component through getRegistrationData, which persists
 * an ACTIVE or INACTIVE status and caches the parsed ComponentType by name. Under an RCS-only
 * license, only the component named EPG is synchronized and every other component is dropped from
 * the cache. updateRegistration repeats the fetch for one named component, and
 * getComponentRegistrationData returns the cache sorted by display name.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.neptune.componentmgr.service.IComponentManager;
import com.ericsson.neptune.componentmgr.service.IComponentSynchronizer;
import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.ericsson.neptune.distributed.component.jaxb.ObjectFactory;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.sysavio.neptune.authorization.service.IInternalModuleSynchronizer;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.validation.ValidationException;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

@Stateless
public class ComponentSynchronizer implements IComponentSynchronizer {

    private static final Logger logger = Logger.getLogger(ComponentSynchronizer.class);

    @EJB
    private IComponentManager componentManager;

    @EJB
    private IConfigurationService configurationService;

    @EJB
    private IInternalModuleSynchronizer moduleSyncService;

    @EJB
    private ISettingsService settingsService;
    
    @EJB
    private ILicenseManager licenseManager;

    private static final String REGISTRATION_SERVICE_LOCATOR = "/component";
    private static final String REMOTE_COMPONENTS_SETTING = "com.ericsson.cms.neptune.remotecomponents";
    /**
     * Timeout in milliseconds, used for both connect and read. It is -1 until
     * initConnectionTimeout sets it, and it then stays fixed for this bean instance.
     */
    private volatile int connectionTimeout = -1;
    
    /**
     * License flag read on the first synchronize and kept afterwards; null means it has not been
     * read yet.
     */
    Boolean isRCSOnly = null;

    /**
     * Parsed registration data keyed by component name. getRegistrationData fills it, each
     * synchronize clears it first, and deleteComponentRegistrationData removes entries. Because
     * the map is concurrent, reads can overlap writes.
     */
    private Map<String, ComponentType> registeredRemoteComponents = Maps.newConcurrentMap();

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void synchronize() {
    	// Must run before any getRegistrationData call, because createConnection reads
    	// connectionTimeout.
    	initConnectionTimeout();

        moduleSyncService.synchronize();
        List<Component> components = getComponents();

        // Clearing the cache before the loop means a component that does not answer in this round
        // is missing from getComponentRegistrationData until it answers again.
        registeredRemoteComponents.clear();

        if(isRCSOnly == null) {
            // Setting false first means an unreadable license, or one without the property, yields
            // false, because parseBoolean of null is false.
            isRCSOnly = Boolean.FALSE;
            try {
                if(Boolean.parseBoolean(licenseManager.getProperty("IsRCSOnly"))) {
                    isRCSOnly = Boolean.TRUE;
                }
            } catch (InvalidLicenseException e) {
                logger.error("Could not read license...assuming that IsRCSOnly is false", e);
            }
        }

        for(Component component: components) {
            // The fetch runs before the license check, so a component that is later skipped still
            // gets its status persisted and is briefly cached.
            ComponentType next = getRegistrationData(component);
            if(next != null) {
                logger.debug("Synchronizing component[" + component.getName() + "]");
                // The name check ignores case: "epg" passes, while "EPGX" is skipped.
                if(isRCSOnly && !"EPG".equalsIgnoreCase(component.getName())) { 
                    logger.warn("This system is licensed for 'RCS Only' deployment, " + component.getName() + " would not be synchronized.");
                    // Removes the entry that getRegistrationData has just cached for this
                    // component.
                    deleteComponentRegistrationData(Arrays.asList(new String[] { component.getName() }));
                    continue;
                }
                moduleSyncService.synchronize(component.getId(), new ComponentTypeModuleProvider(next));
            }
        }
        // Roles are recomputed once, after all components have been processed.
        moduleSyncService.updateAdministratorRoles();
        moduleSyncService.updateServicesUserRoles();
    }

    private void initConnectionTimeout() {
    	// Only a positive value counts as loaded. The 15000 fallback is positive, so a failed
    	// parse is not retried, but a configured 0 or a negative number is read again on every
    	// call.
    	if (connectionTimeout > 0) {
    		return;
    	}
		try {
			// Any failure falls through to the default, including a missing settings map, a
			// missing key, a non-String value or non-numeric text.
			connectionTimeout = Integer.parseInt((String)settingsService.getProperties(REMOTE_COMPONENTS_SETTING).get("connection_timeout"));
		} catch (Exception ex) {
			connectionTimeout = 15000;
			logger.error("Unable to parse setting " + REMOTE_COMPONENTS_SETTING + ". Using default value " + connectionTimeout, ex);
		}
	}

	/**
	 * @param componentName the name of the component to synch
	 */
	@Override
    public boolean updateRegistration(String componentName) {
        // Returns false both for an unknown name and when the fetch fails; roles are recomputed
        // only after a successful fetch.
        Component component = componentManager.getComponent(componentName);
        if(component == null) {
            logger.error("Cannot update registration for component - No component exists with name " + componentName);
            return false;
        }

        ComponentType componentType = getRegistrationData(component);

        if(componentType != null) {
            moduleSyncService.synchronize(component.getId(), new ComponentTypeModuleProvider(componentType));
            moduleSyncService.updateAdministratorRoles();
            moduleSyncService.updateServicesUserRoles();
            return true;
        }

        return false;
    }

    @Override
    public List<ComponentType> getComponentRegistrationData() {

        ArrayList<ComponentType> types = Lists.newArrayList(registeredRemoteComponents.values());
        // Sorts a new list built from the cache values, so the map itself is untouched.
        Collections.sort(types, (p1, p2) -> p1.getDisplayName().compareTo(p2.getDisplayName()));

        return types;
    }

    @Override
    public void deleteComponentRegistrationData(List<String> componentNames) {
        for(String name: componentNames) {
            // A name that is not cached is simply ignored.
            registeredRemoteComponents.remove(name);
        }
    }

    private String getRegistrationUrl(Component component) {
        String baseURL = component.getBaseURL();

        if (!baseURL.endsWith("/")) {
            baseURL += "/";
        }
        return baseURL + component.getName() + REGISTRATION_SERVICE_LOCATOR;
    }

    private List<Component> getComponents() {
        return componentManager.getComponents();
    }

    private Unmarshaller getComponentTypeUnmarshaller() throws JAXBException {
        Class<ObjectFactory> factoryClass = ObjectFactory.class;
        // Builds a new JAXB context on every call, from the package of the generated ObjectFactory
        // and with its class loader.
        JAXBContext jaxbContext = JAXBContext.newInstance(factoryClass.getPackage().getName(), factoryClass.getClassLoader());
        return jaxbContext.createUnmarshaller();
    }

    /**
     * @param xmlResponse the response
     * @return the component type
     * @throws JAXBException if error occurs
     * @throws ClassCastException if XML is not a ComponentType
     */
    @SuppressWarnings("unchecked")
	private ComponentType unmarshallComponentType(String xmlResponse) throws JAXBException, ClassCastException {
        // If the root element does not unmarshal to a JAXBElement, the cast throws
        // ClassCastException, which the generic catch in getRegistrationData logs.
        JAXBElement<ComponentType> element = (JAXBElement<ComponentType>) getComponentTypeUnmarshaller().unmarshal(new StreamSource(
                new StringReader(xmlResponse)));
        return element.getValue();
    }

    /**
     * Fetches the registration data of the component and persists its resulting status.
     *
     * @param component the component to query
     * @return the registration data, or null if it could not be obtained
     */
    private ComponentType getRegistrationData(Component component) {
    	ComponentType componentType = null;
        // INACTIVE is set up front so that every failure path leaves it in place; only an HTTP 200
        // response with parseable XML switches the status to ACTIVE.
        component.setStatusId(IComponentManager.ComponentStatusType.INACTIVE.id());
        final String url = getRegistrationUrl(component);

        HttpURLConnection conn;
        try {
            conn = createConnection(url);
            conn.connect();
            // Check the return code to verify
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String xmlResponse = IOUtils.toString(conn.getInputStream());
                componentType = unmarshallComponentType(xmlResponse);
                component.setStatusId(IComponentManager.ComponentStatusType.ACTIVE.id());
                component.setLastSuccessfulSynchTimestamp(new Date());
                // The component is cached only on success, so failed components stay out of
                // getComponentRegistrationData.
                registeredRemoteComponents.put(component.getName(), componentType);
                logger.debug("Component [" + component.getName() + "] Started.");
            } else {
                // A non-200 reply keeps the component INACTIVE, and the method returns null.
                logger.error("Component [" + component.getName() + "] registration response Error: " + conn.getResponseCode() + ", "
                        + conn.getResponseMessage());
            }
        } catch (JAXBException e) {
            logger.error("Could not parse registration data :" + e.getLocalizedMessage(), e);
        } catch (Exception e) {
            logger.error("Component registration failed for " + component.getName(), e);
        }finally {
			try {
				// The finally block persists the status on every path. A ValidationException here
				// is only logged, and any data that was fetched is still returned.
				componentManager.update(component);
			} catch (ValidationException e) {
				String message = "Failed to set status for Component[" + component.getName() + "]. " + e.getLocalizedMessage();
	            logger.error(message, e);
			}
		}

		return componentType;
    }

    private HttpURLConnection createConnection(String url) throws IOException {
        URL reqUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) reqUrl.openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Content-Type", "application/text");
        // Both timeouts use connectionTimeout. With the 15000 default, an unreachable host can
        // block for up to 15 s on connect, and each read can block for up to 15 s more.
        // HttpURLConnection treats 0 as no timeout.
        conn.setConnectTimeout(connectionTimeout);
        conn.setReadTimeout(connectionTimeout);
        return conn;
    }

}
