/*
 * Checks what startup leaves behind on the test server: setting groups and their defaults in the
 * database, modules and role permissions in place, the product reported as unlicensed, and the
 * service dispatcher answering. Database checks go through query, which takes SQL with ?
 * parameters and returns a list that the tests search or index.
 */
package com.sysavio.neptune.server;

import static com.sysavio.neptune.test.NeptuneTestServer.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.test.NeptuneTestServer;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The start class brings the server up with its startup beans run.
 */
class NeptuneServerTest {

    /**
     * Runs once for all three tests, and waits for administrator permissions before the first
     * query.
     */
    @BeforeAll
    static void start() throws Exception {
        NeptuneTestServer.start();
        NeptuneTestServer.awaitAdministratorPermissions();
    }

    @Test
    void startLoadsSettingsAndSynchronizesModules() throws Exception {
        assertTrue(query("SELECT PATH FROM CMS_SETTING_GROUP").contains("com.ericsson.cms.email"));
        // The stored default SMTP port of the email group is 25.
        assertEquals("25", query("SELECT S.VALUE FROM CMS_SETTING S JOIN CMS_SETTING_GROUP G"
                + " ON G.SETTINGGROUPID = S.SETTINGGROUPID WHERE G.PATH = ? AND S.NAME = ?",
                "com.ericsson.cms.email", "mail_smtp_port").get(0));
        assertTrue(query("SELECT MODULENAME FROM CMS_MODULE").contains("UserManagement"));
        // Both roles must hold the Create permission of the UserManagement module, and the role
        // name is the failure message, naming the role that lacks it.
        for (String role : new String[] { "Administrator", "Services" }) {
            assertTrue(query("SELECT P.PERMISSIONNAME FROM CMS_ROLEPERMISSIONS RP JOIN CMS_ROLE R ON R.ROLEID = RP.ROLEID"
                    + " JOIN CMS_PERMISSION P ON P.PERMISSIONID = RP.PERMISSIONID JOIN CMS_MODULE M"
                    + " ON M.MODULEID = P.MODULEID WHERE R.ROLE_NAME = ? AND M.MODULENAME = 'UserManagement'", role)
                    .contains("Create"), role);
        }
    }

    @Test
    void withoutLicenceTheProductIsUnlicensed() {
        // No licence file is installed, so the product info reports the licence as invalid.
        assertFalse(InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class)
                .getProductInfo().isLicenseValid());
    }

    @Test
    void dispatcherAnswersAnUnknownServicePath() throws Exception {
        // Posts a GWT RPC request to a service path that no service answers.
        HttpURLConnection connection = (HttpURLConnection) new URL(NeptuneTestServer.url("/portal/service/nothing"))
                .openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
        connection.setRequestProperty("X-GWT-Permutation", "test");
        // The string table holds the words x, y, z and w instead of a real module, service
        // interface and method, so the call cannot be matched.
        connection.getOutputStream().write("7|0|4|x|y|z|w|1|2|3|4|0|".getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // //EX marks an exception answer in GWT RPC, and the whole answer is passed as the
            // failure message.
            assertTrue(answer.startsWith("//EX") && answer.contains("IncompatibleRemoteServiceException"), answer);
        }
    }
}
