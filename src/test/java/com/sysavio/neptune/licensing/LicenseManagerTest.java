/*
 * Checks, on a test server started without a licence file, that the licence manager and the
 * features it gates refuse. A listener is registered before the manager is read, so any licence it
 * reported to listeners would be recorded. The second test checks the outcome in the database as
 * well. It expects no BC module row, and it expects that the licence-aware synchronization removes
 * an epg component the test registers, deleting that component itself if it remains.
 */
package com.sysavio.neptune.licensing;

import static com.sysavio.neptune.test.NeptuneTestServer.query;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ericsson.neptune.componentmgr.service.IComponentManager;
import com.ericsson.neptune.componentmgr.service.ILicenseAwareComponentSynchronizer;
import com.sysavio.neptune.networkelements.service.INetworkElementsService;
import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.test.NeptuneTestServer;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Without a licence file the licence manager refuses, tells its listeners nothing, and each check
 * that reads it takes its refusing branch.
 */
class LicenseManagerTest {

    /**
     * Runs once before both tests, and waits for administrator permissions before any service is
     * called.
     */
    @BeforeAll
    static void start() throws Exception {
        NeptuneTestServer.start();
        NeptuneTestServer.awaitAdministratorPermissions();
    }

    @Test
    void withoutLicenceFileTheManagerRefusesAndNoListenerHearsOfALicence() {
        ILicenseManager manager = InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
        List<Properties> heard = new ArrayList<Properties>();
        // heard::add records every Properties the manager passes to its listeners.
        manager.addLicenseChangeListener(heard::add);
        assertThrows(InvalidLicenseException.class, manager::getProperties);
        assertThrows(InvalidLicenseException.class, () -> manager.getProperty("seatLicense"));
        // a licence it cannot read counts as the compact product
        assertTrue(manager.isCMSCompact());
        // Still empty, because neither refused read produced a licence to report.
        assertTrue(heard.isEmpty());
    }

    @Test
    void licensedFeaturesAreRefused() throws Exception {
        // high availability: no Business Continuance module
        assertFalse(InjectionUtil.injectInstance("cms/NetworkElementsService/local", INetworkElementsService.class)
                .isHighAvailabilityModuleLicensed());
        // The database agrees: no module row is named BC.
        assertTrue(query("SELECT MODULEID FROM CMS_MODULE WHERE MODULENAME = 'BC'").isEmpty());

        // EPG manager: the licence-aware synchronization removes a registered epg component
        IComponentManager components = InjectionUtil.injectInstance("cms/ComponentManager/local", IComponentManager.class);
        // System.nanoTime makes the URL unique, so a component left behind by an earlier run does
        // not collide with this one.
        Component epg = components.create(new Component("epg", "http://app:9/epg" + System.nanoTime()));
        try {
            InjectionUtil.injectInstance("cms/ComponentSynchronizer/local", ILicenseAwareComponentSynchronizer.class)
                    .synchronizeBaseOnLicense();
            // The synchronization deleted the component, so no row named epg remains.
            assertTrue(query("SELECT COMPONENTID FROM CMS_COMPONENT WHERE NAME = 'epg'").isEmpty());
        } finally {
            // Deletes the component only when the synchronization left it, so that a failed
            // assertion leaves no row behind.
            if (components.getComponent(epg.getId()) != null) {
                components.deleteComponent(epg.getId());
            }
        }
    }
}
