/*
 * Runs the component synchronizer against a local HTTP server that serves registration documents
 * for the components it was told about. The first test synchronizes two components, then checks
 * status ids, module ownership, Administrator permissions and the in-memory registration data. It
 * then removes one component from the server and synchronizes again. The second test holds one
 * component's connection open without answering and reads the other components' data meanwhile.
 * Components get a nanoTime suffix and are deleted, and the server stopped, in finally.
 */
package com.ericsson.neptune.componentmgr.ejb;

import static com.sysavio.neptune.test.NeptuneTestServer.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ericsson.neptune.componentmgr.service.IComponentManager;
import com.ericsson.neptune.componentmgr.service.ILicenseAwareComponentSynchronizer;
import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.test.NeptuneTestServer;
import com.sysavio.neptune.util.InjectionUtil;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import standin.RemoteComponentServer;

/**
 * The rules of the synchronization the component timer runs: a component whose server answers with
 * its registration document becomes active and brings its modules, one that does not answer becomes
 * inactive and loses its registration data.
 */
class ComponentSynchronizerTest {

    @Test
    void answeringComponentsBecomeActiveWithTheirModulesAndSilentOnesInactive() throws Exception {
        NeptuneTestServer.start();
        NeptuneTestServer.awaitAdministratorPermissions();
        IComponentManager manager = InjectionUtil.injectInstance("cms/ComponentManager/local", IComponentManager.class);
        ILicenseAwareComponentSynchronizer synchronizer = InjectionUtil.injectInstance(
                "cms/ComponentSynchronizer/local", ILicenseAwareComponentSynchronizer.class);
        // Port 0 lets the system pick a free port; getPort gives the port actually bound, which
        // builds the base URLs.
        RemoteComponentServer remote = RemoteComponentServer.start(0);
        String suffix = Long.toString(System.nanoTime());
        String module = "Synced" + suffix;
        // Only the answering component is made known to the server, with one menu item whose
        // module and Run permission should reach the database.
        remote.component("answering" + suffix, "Answering").menuItem("", "Jobs", "Jobs", "jobs.html", module, "Run");
        String url = "http://127.0.0.1:" + remote.getPort() + "/";
        // Both base URLs point at the same running server and differ only in path and in whether
        // the server knows the name.
        Component answering = manager.create(new Component("answering" + suffix, url + "a"));
        Component silent = manager.create(new Component("silent" + suffix, url + "s"));
        try {
            synchronizer.synchronize();
            // Ordered by name, answering sorts before silent, so the first status is the answering
            // component's and the second is the silent one's.
            assertEquals(Arrays.asList("5", "6"), query("SELECT STATUSID FROM CMS_COMPONENT WHERE COMPONENTID IN (?, ?)"
                    + " ORDER BY NAME", answering.getId(), silent.getId()));
            // Kept so the test can show below that losing the server later does not move the last
            // successful synchronization time.
            String synchronizedAt = query("SELECT LASTSUCCESSFULSYNCHTIMESTAMP FROM CMS_COMPONENT WHERE COMPONENTID = ?",
                    answering.getId()).get(0);
            assertEquals(Arrays.asList(answering.getId().toString()),
                    query("SELECT COMPONENTID FROM CMS_MODULE WHERE MODULENAME = ?", module));
            assertEquals(Arrays.asList("Run"), query("SELECT P.PERMISSIONNAME FROM CMS_ROLEPERMISSIONS RP"
                    + " JOIN CMS_ROLE R ON R.ROLEID = RP.ROLEID JOIN CMS_PERMISSION P ON P.PERMISSIONID = RP.PERMISSIONID"
                    + " JOIN CMS_MODULE M ON M.MODULEID = P.MODULEID WHERE R.ROLE_NAME = 'Administrator'"
                    + " AND M.MODULENAME = ?", module));
            assertTrue(registered(synchronizer).contains(answering.getName()));
            assertFalse(registered(synchronizer).contains(silent.getName()));

            remote.remove(answering.getName());
            synchronizer.synchronize();
            assertEquals(Arrays.asList("6"), query("SELECT STATUSID FROM CMS_COMPONENT WHERE COMPONENTID = ?",
                    answering.getId()));
            assertEquals(Arrays.asList(synchronizedAt), query("SELECT LASTSUCCESSFULSYNCHTIMESTAMP FROM CMS_COMPONENT"
                    + " WHERE COMPONENTID = ?", answering.getId()));
            assertFalse(registered(synchronizer).contains(answering.getName()));
        } finally {
            manager.deleteComponent(answering.getId());
            manager.deleteComponent(silent.getId());
            remote.stop();
        }
    }

    @Test
    void registrationDataStaysAvailableWhileASynchronizationWaitsForAComponent() throws Exception {
        NeptuneTestServer.start();
        IComponentManager manager = InjectionUtil.injectInstance("cms/ComponentManager/local", IComponentManager.class);
        ILicenseAwareComponentSynchronizer synchronizer = InjectionUtil.injectInstance(
                "cms/ComponentSynchronizer/local", ILicenseAwareComponentSynchronizer.class);
        RemoteComponentServer remote = RemoteComponentServer.start(0);
        String suffix = Long.toString(System.nanoTime());
        remote.component("registered" + suffix, "Registered");
        Component registered = manager.create(new Component("registered" + suffix,
                "http://127.0.0.1:" + remote.getPort()));
        // a component that takes the connection and does not answer
        ServerSocket silent = new ServerSocket(0);
        Component waiting = manager.create(new Component("waiting" + suffix, "http://127.0.0.1:" + silent.getLocalPort()));
        // A single worker runs the call that blocks on the silent socket, which leaves the test
        // thread free to read the registration data meanwhile.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // The registered component is synchronized first so its data is present before the
            // blocking call starts.
            assertTrue(synchronizer.updateRegistration(registered.getName()));
            Future<Boolean> waited = executor.submit(() -> synchronizer.updateRegistration(waiting.getName()));
            // accept returns only once the synchronizer has connected, so the check inside runs
            // while that call is still waiting for an answer.
            try (Socket connection = silent.accept()) {
                assertTrue(registered(synchronizer).contains(registered.getName()));
            }
            // The accepted socket was already closed by try-with-resources. Closing the listening
            // one too ends the wait, and the call reports its failure as false.
            silent.close();
            assertFalse(waited.get());
        } finally {
            executor.shutdown();
            // Closing an already closed ServerSocket has no effect, so this close also covers a
            // failure before the first one.
            silent.close();
            synchronizer.deleteComponentRegistrationData(Arrays.asList(registered.getName()));
            manager.deleteComponent(registered.getId());
            manager.deleteComponent(waiting.getId());
            remote.stop();
        }
    }

    /**
     * Names of the components in the synchronizer's in-memory registration data, in its order.
     */
    private static List<String> registered(ILicenseAwareComponentSynchronizer synchronizer) {
        return synchronizer.getComponentRegistrationData().stream().map(ComponentType::getName)
                .collect(Collectors.toList());
    }
}
