/*
 * Authenticates through the portal's Tomcat realm with users the test inserts straight into the
 * database, each given the Administrator role. Local users carry a SHA-1 hex password. Directory
 * users carry no password but an EXTERNALKEY distinguished name, and for them the test LDAP server
 * is switched on, then off again in finally. A successful login yields a GenericPrincipal whose
 * roles are the Administrator permissions, written as module name, underscore, permission name; a
 * refused login yields null.
 */
package com.sysavio.neptune.authentication.login;

import static com.sysavio.neptune.test.NeptuneTestServer.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysavio.neptune.test.NeptuneTestServer;
import com.sysavio.neptune.test.TestLdapServer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Principal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.catalina.Realm;
import org.apache.catalina.realm.GenericPrincipal;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Container (JAAS) login through the realm's entry "cms", i.e. the NeptuneLoginModule: local users are checked
 * against the database, directory users by the LDAP server; the roles come from the database.
 */
class NeptuneLoginModuleTest {

    @BeforeAll
    static void start() throws Exception {
        NeptuneTestServer.start();
        NeptuneTestServer.awaitAdministratorPermissions();
    }

    @Test
    void localUserLogsInWithItsPasswordAndTheRolesOfItsDatabaseRoles() throws Exception {
        String name = "local" + System.nanoTime();
        addAdministrator(name, sha1("secret"), null, "1");
        try {
            Principal principal = realm().authenticate(name, "secret");
            assertNotNull(principal);
            assertEquals(name, principal.getName());
            // Builds the expected role names, such as UserManagement_View, from the database, so
            // the principal must carry exactly the Administrator role's permissions, no more and
            // no fewer.
            Set<String> permissions = new HashSet<String>(query("SELECT M.MODULENAME || '_' || P.PERMISSIONNAME"
                    + " FROM CMS_ROLE R JOIN CMS_ROLEPERMISSIONS RP ON RP.ROLEID = R.ROLEID JOIN CMS_PERMISSION P"
                    + " ON P.PERMISSIONID = RP.PERMISSIONID JOIN CMS_MODULE M ON M.MODULEID = P.MODULEID"
                    + " WHERE R.ROLE_NAME = 'Administrator'"));
            assertTrue(permissions.contains("UserManagement_View"), permissions.toString());
            assertEquals(permissions, new HashSet<String>(Arrays.asList(((GenericPrincipal) principal).getRoles())));
            // The same user with a wrong password gets null rather than an exception.
            assertNull(realm().authenticate(name, "wrong"));
        } finally {
            removeUser(name);
        }
    }

    @Test
    void directoryUserLogsInWithItsDirectoryPassword() throws Exception {
        TestLdapServer.start();
        String name = "ldap" + System.nanoTime();
        TestLdapServer.addUser(name, "dirsecret", "Directory", "User", name + "@example.com");
        // The password column is null, so the login can only succeed through the directory entry
        // at this distinguished name.
        addAdministrator(name, null, "uid=" + name + ",ou=people,dc=example,dc=com", "1");
        TestLdapServer.useDirectory(true);
        try {
            Principal principal = realm().authenticate(name, "dirsecret");
            assertNotNull(principal);
            assertTrue(Arrays.asList(((GenericPrincipal) principal).getRoles()).contains("UserManagement_View"));
            assertNull(realm().authenticate(name, "wrong"));
        } finally {
            TestLdapServer.useDirectory(false);
            removeUser(name);
        }
    }

    @Test
    void unknownInactiveAndNamelessUsersAreRefused() throws Exception {
        String name = "inactive" + System.nanoTime();
        // ACTIVE 0 stores the user as inactive. Since its password is correct, the refusal below
        // comes from that flag.
        addAdministrator(name, sha1("secret"), null, "0");
        TestLdapServer.start();
        String directoryOnly = "ldaponly" + System.nanoTime();
        TestLdapServer.addUser(directoryOnly, "dirsecret", "Directory", "Only", directoryOnly + "@example.com");
        TestLdapServer.useDirectory(true);
        try {
            assertNull(realm().authenticate(name, "secret"));
            assertNull(realm().authenticate("unknown" + System.nanoTime(), "secret"));
            assertNull(realm().authenticate("", "admin"));
            // a directory user must be stored to log in
            assertNull(realm().authenticate(directoryOnly, "dirsecret"));
        } finally {
            TestLdapServer.useDirectory(false);
            removeUser(name);
        }
    }

    private static Realm realm() {
        return NeptuneTestServer.portal().getRealm();
    }

    /**
     * Inserts the user and links it to the Administrator role. query runs the writes because
     * RETURNING makes each statement give back rows, the first being the new USERID.
     */
    private static void addAdministrator(String name, String password, String externalKey, String active)
            throws Exception {
        String id = query("INSERT INTO CMS_USER (USERID, USERNAME, PASSWORD, EXTERNALKEY, ACTIVE)"
                + " VALUES (nextval('CMS_USER_SEQ'), ?, ?, ?, ?) RETURNING USERID", name, password, externalKey, active)
                .get(0);
        query("INSERT INTO CMS_USERROLES (USERID, ROLEID) SELECT ?, ROLEID FROM CMS_ROLE"
                + " WHERE ROLE_NAME = 'Administrator' RETURNING ROLEID", Long.valueOf(id));
    }

    private static void removeUser(String name) throws Exception {
        // RETURNING lets this delete go through query, which expects rows back.
        query("DELETE FROM CMS_USER WHERE USERNAME = ? RETURNING USERID", name);
    }

    private static String sha1(String password) throws Exception {
        // Hashes the UTF-8 bytes with SHA-1. BigInteger with sign 1 reads the 20 bytes as
        // positive, and %040x pads to 40 lowercase hex digits, so a hash starting with a zero byte
        // keeps its leading zeros.
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
        return String.format("%040x", new BigInteger(1, hash));
    }
}
