/*
 * Drives the reset-password servlet over HTTP, with the email settings pointed at a GreenMail SMTP
 * server for the whole class and restored afterwards. call sends a GET with a method and
 * alternating name and value parameters, and returns the body text: success, error, invalid, a
 * token, a user name or validation messages. newUser inserts users straight into CMS_USER with a
 * SHA-1 hex hash of a known password. Outcomes are checked by authenticating against the
 * container's realm.
 */
package com.sysavio.neptune.server.dispatcher;

import static com.sysavio.neptune.test.NeptuneTestServer.query;
import static com.sysavio.neptune.test.NeptuneTestServer.url;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.test.NeptuneTestServer;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.catalina.Realm;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A user who forgot the password gets a mail with a reset link from the SMTP server of the e-mail settings,
 * and sets a new password with the link's token.
 */
class ResetPasswordHelperServletTest {

    private static final String EMAIL_GROUP = "com.ericsson.cms.email";
    private static final String ENVIRONMENT_GROUP = "com.ericsson.cms.neptune.environment.settings";

    /**
     * Shared by all tests, so mailTo scans messages that earlier tests received as well.
     */
    private static GreenMail mailServer;
    /**
     * The email group as it was before start; stop saves it back.
     */
    private static Map<String, String> emailSettings;

    @BeforeAll
    static void start() throws Exception {
        NeptuneTestServer.start();
        // Listens for SMTP on port 2525 of the loopback address, the same host and port the
        // settings are changed to below.
        mailServer = new GreenMail(new ServerSetup(2525, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mailServer.start();
        emailSettings = settings().getProperties(EMAIL_GROUP);
        // Copying the stored map keeps every other email setting as it was in the save.
        Map<String, String> values = new HashMap<String, String>(emailSettings);
        values.put("mail_smtp_host", "127.0.0.1");
        values.put("mail_smtp_port", "2525");
        settings().saveSettings(EMAIL_GROUP, values);
    }

    @AfterAll
    static void stop() throws Exception {
        settings().saveSettings(EMAIL_GROUP, emailSettings);
        mailServer.stop();
        // Deletes only users that newUser made, whose names start with rp and whose e-mail is on
        // the test domain.
        query("DELETE FROM CMS_USER WHERE USERNAME LIKE 'rp%' AND EMAIL LIKE '%@reset.example.com' RETURNING USERID");
    }

    @Test
    void mailedTokenSetsANewPassword() throws Exception {
        String user = newUser(true, null);
        // The account is padded with spaces, so the servlet has to trim it before matching the
        // e-mail.
        assertEquals("success", call("sendEmail", "account", " " + email(user) + " "));

        String body = (String) mailTo(email(user)).getContent();
        // The token is 36 hex digits and dashes, the length of a UUID in its usual text form.
        Matcher link = Pattern.compile(Pattern.quote(url("/provider/resetPassword?token=")) + "([0-9a-f-]{36})")
                .matcher(body);
        assertTrue(link.find(), body);
        String token = link.group(1);
        // The token maps back to its user before it is used.
        assertEquals(user, call("getUserName", "token", token));

        assertEquals("success", call("resetPassword", "token", token, "username", user, "password", "Newpass42"));
        Realm realm = NeptuneTestServer.portal().getRealm();
        // The new password authenticates, and the old one no longer does.
        assertNotNull(realm.authenticate(user, "Newpass42"));
        assertNull(realm.authenticate(user, "Oldpass41"));
    }

    @Test
    void onlyAKnownActiveLocalAccountGetsAToken() throws Exception {
        // An unknown e-mail, an unknown user name and a missing account parameter all answer
        // error.
        assertEquals("error", call("sendEmail", "account", "nobody" + System.nanoTime() + "@reset.example.com"));
        assertEquals("error", call("sendEmail", "account", "rp" + System.nanoTime()));
        assertEquals("error", call("sendEmail"));
        // An inactive user, and a user with an external key, are refused too.
        assertEquals("error", call("resetTokenForExpiredPassword", "account", newUser(false, null)));
        assertEquals("error", call("resetTokenForExpiredPassword", "account", newUser(true, "uid=someone")));

        // an e-mail shared by two accounts names none of them
        String user = newUser(true, null);
        // Gives a second new user the first user's e-mail, so the address now belongs to two
        // accounts.
        query("UPDATE CMS_USER SET EMAIL = ? WHERE USERNAME = ? RETURNING USERID", email(user), newUser(true, null));
        assertEquals("error", call("sendEmail", "account", email(user)));
    }

    @Test
    void tokenServesOnlyItsUserAndAValidPassword() throws Exception {
        String user = newUser(true, null);
        // This method answers with the token itself in the body, so the test can use it without a
        // mail.
        String token = call("resetTokenForExpiredPassword", "account", user);
        assertEquals(user, call("getUserName", "token", token));

        // A token used with another user's name is refused, and so is a token changed by a prefix.
        assertEquals("invalid", call("resetPassword", "token", token, "username", "admin", "password", "Newpass42"));
        assertEquals("invalid", call("getUserName", "token", "no" + token));
        // Both password rules are reported together, separated by a space, for a five-letter
        // password with no digit.
        assertEquals("Password must be between 8 and 16 characters long. Password must contain at least one digit.",
                call("resetPassword", "token", token, "username", user, "password", "short"));
        // The refused resets left the old password in place.
        assertNotNull(NeptuneTestServer.portal().getRealm().authenticate(user, "Oldpass41"));
    }

    @Test
    void tokenExpiresAfterTheSettingsLifetime() throws Exception {
        Map<String, String> environment = settings().getProperties(ENVIRONMENT_GROUP);
        Map<String, String> values = new HashMap<String, String>(environment);
        // 1 is the lowest lifetime the validators accept.
        values.put("reset_password_token_ttl", "1");
        String user = newUser(true, null);
        String token;
        // The token is issued while the short lifetime is saved, and the group is restored right
        // after; the test relies on the lifetime being fixed when the token is made.
        settings().saveSettings(ENVIRONMENT_GROUP, values);
        try {
            token = call("resetTokenForExpiredPassword", "account", user);
        } finally {
            settings().saveSettings(ENVIRONMENT_GROUP, environment);
        }
        assertEquals(user, call("getUserName", "token", token));
        long end = System.currentTimeMillis() + 150000;
        // Polls once a second until the token reads invalid or 150 seconds pass; the loop does not
        // fail by itself, and the assertion below does.
        while (!"invalid".equals(call("getUserName", "token", token)) && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
        }
        // The expired token can no longer reset the password.
        assertEquals("invalid", call("resetPassword", "token", token, "username", user, "password", "Newpass42"));
    }

    private static ISettingsService settings() {
        return InjectionUtil.injectInstance("cms/SettingsService/local", ISettingsService.class);
    }

    /**
     * @return the name of a new user with the password "Oldpass41" and the e-mail {@link #email(String)}
     */
    private static String newUser(boolean active, String externalKey) throws Exception {
        // The remainder keeps the numeric part to at most nine digits.
        String name = "rp" + System.nanoTime() % 1000000000L;
        // %040x pads the digest to 40 hex digits, so a digest starting with a zero byte still
        // gives 40 characters.
        String hash = String.format("%040x", new BigInteger(1,
                MessageDigest.getInstance("SHA-1").digest("Oldpass41".getBytes(StandardCharsets.UTF_8))));
        // ACTIVE is stored as "1" or "0", and externalKey is null for a local account.
        query("INSERT INTO CMS_USER (USERID, USERNAME, PASSWORD, PASSWORDMODIFIEDDATE, EXTERNALKEY, FIRSTNAME,"
                + " LASTNAME, EMAIL, ACTIVE) VALUES (nextval('CMS_USER_SEQ'), ?, ?, now(), ?, 'Reset', 'Test', ?, ?)"
                + " RETURNING USERID", name, hash, externalKey, email(name), active ? "1" : "0");
        return name;
    }

    private static String email(String user) {
        return user + "@reset.example.com";
    }

    /**
     * @return the first mail the SMTP server received for the address, once it is there
     */
    private static MimeMessage mailTo(String address) throws Exception {
        // Waits 30 seconds in total, whichever address is asked for.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (MimeMessage message : mailServer.getReceivedMessages()) {
                // Compares the address only with the first To recipient of each message.
                if (new InternetAddress(address).equals(message.getRecipients(Message.RecipientType.TO)[0])) {
                    return message;
                }
            }
            // Blocks for up to a second for one more message than has arrived so far, then scans
            // again.
            mailServer.waitForIncomingEmail(1000, mailServer.getReceivedMessages().length + 1);
        }
        throw new AssertionError("no mail to " + address);
    }

    /**
     * @return the servlet's answer to the method with the parameters (name, value, ...)
     */
    private static String call(String method, String... parameters) throws Exception {
        StringBuilder path = new StringBuilder("/portal/resetPassword?method=").append(method);
        for (int i = 0; i < parameters.length; i += 2) {
            // Values are URL-encoded, while names are appended as given.
            path.append('&').append(parameters[i]).append('=')
                    .append(URLEncoder.encode(parameters[i + 1], StandardCharsets.UTF_8.name()));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url(path.toString())).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
