package com.sysavio.neptune.sso;

import static com.sysavio.neptune.test.NeptuneTestServer.query;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.neptune.test.NeptuneTestServer;

import java.math.BigInteger;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import standin.CmsSettingsServer;

/**
 * A visitor of the single-sign-on provider (/provider): an HTTP client with its own cookies that follows no
 * redirects. Also starts, once, the CMS settings service the provider reads (its stand-in on the provider's default
 * address, answering the legal disclaimers given here and the other settings from the database), and makes users.
 */
public final class ProviderSession {

    public static final String REDIRECT_URI = NeptuneTestServer.url("/portal/");
    /** The authorization endpoint, opened by the portal's client. */
    public static final String AUTHORIZE = "/provider/oauth/authorize?response_type=code&client_id=portal&redirect_uri="
            + REDIRECT_URI.replace(":", "%3A").replace("/", "%2F");
    public static final String DISCLAIMER = "Only authorized use.";
    public static final String FRENCH_DISCLAIMER = "Usage autorisé uniquement.";

    private static CmsSettingsServer settings;

    private final HttpClient client = HttpClient.newBuilder()
            .cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL)).build();

    /**
     * Starts the program and the settings service.
     */
    public static synchronized void start() throws Exception {
        NeptuneTestServer.start();
        if (settings == null) {
            settings = CmsSettingsServer.start(8190,
                    System.getProperty("neptune.db.url", "jdbc:postgresql://127.0.0.1:5432/neptune"),
                    System.getProperty("neptune.db.user", "neptune"), System.getProperty("neptune.db.password", "neptune"));
            settings.setSettings("com.ericsson.cms.neptune.legal", "{\"legalSetting\":{\"showLegalDisclaimers\":\"true\","
                    + "\"defaultLegalDisclaimerText\":\"" + DISCLAIMER + "\",\"legalDisclaimers\":[{"
                    + "\"legalDisclaimerLanguage\":\"fr_FR\",\"legalDisclaimerText\":\"" + FRENCH_DISCLAIMER + "\"}]}}");
        }
    }

    public HttpResponse<String> get(String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(NeptuneTestServer.url(path))).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Posts a form.
     *
     * @param nameValues names and values, in turn
     */
    public HttpResponse<String> post(String path, String... nameValues) throws Exception {
        return client.send(form(path, nameValues).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Opens the authorization endpoint as the portal's client, which sends a visitor that is not logged in to the
     * login page.
     *
     * @return the answer of the endpoint
     */
    public HttpResponse<String> authorize() throws Exception {
        return get(AUTHORIZE);
    }

    /**
     * Logs in through the login form, after the authorization endpoint.
     *
     * @return where the login sends the visitor
     */
    public String login(String user, String password) throws Exception {
        authorize();
        return location(post("/provider/login.do", "j_username", user, "j_password", password));
    }

    /**
     * Logs in and exchanges the authorization code for a token, as the portal's client.
     *
     * @return the token answer
     */
    public Map<?, ?> token(String user, String password) throws Exception {
        String code = location(get(path(login(user, password)))).replace(REDIRECT_URI + "?code=", "");
        return tokenRequest("grant_type", "authorization_code", "code", code, "redirect_uri", REDIRECT_URI);
    }

    /**
     * Posts to the token endpoint with the portal client's credentials.
     *
     * @return the JSON answer
     */
    public Map<?, ?> tokenRequest(String... nameValues) throws Exception {
        HttpRequest request = form("/provider/oauth/token", nameValues).header("Authorization",
                "Basic " + Base64.getEncoder().encodeToString("portal:portal".getBytes(StandardCharsets.UTF_8))).build();
        return new ObjectMapper().readValue(client.send(request, HttpResponse.BodyHandlers.ofString()).body(),
                Map.class);
    }

    /**
     * @return the JSON answer of /oauth/validate for the token
     */
    public Map<?, ?> validate(String token) throws Exception {
        return new ObjectMapper().readValue(get("/provider/oauth/validate?access_token=" + token).body(), Map.class);
    }

    public static String location(HttpResponse<String> response) {
        return response.headers().firstValue("Location").orElse(null);
    }

    /**
     * @return the path of a URL on the server
     */
    public static String path(String url) {
        return url.replace(NeptuneTestServer.url(""), "");
    }

    /**
     * Adds an active local user with first and last name and e-mail address.
     *
     * @param passwordAge days since the password was set
     * @return its name, made unique
     */
    public static String addUser(String prefix, String password, int passwordAge) throws Exception {
        String name = prefix + System.nanoTime();
        query("INSERT INTO CMS_USER (USERID, USERNAME, PASSWORD, PASSWORDMODIFIEDDATE, FIRSTNAME, LASTNAME, EMAIL, ACTIVE)"
                + " VALUES (nextval('CMS_USER_SEQ'), ?, ?, CURRENT_TIMESTAMP - CAST(? AS INTEGER) * INTERVAL '1 day',"
                + " 'Test', 'User', ?, '1') RETURNING USERID", name, sha1(password), passwordAge, name + "@example.com");
        return name;
    }

    public static void removeUser(String name) throws Exception {
        query("DELETE FROM CMS_USER WHERE USERNAME = ? RETURNING USERID", name);
    }

    /**
     * @return the stored value of a setting
     */
    public static int setting(String group, String name) throws Exception {
        return Integer.parseInt(query("SELECT S.VALUE FROM CMS_SETTING S JOIN CMS_SETTING_GROUP G"
                + " ON G.SETTINGGROUPID = S.SETTINGGROUPID WHERE G.PATH = ? AND S.NAME = ?", group, name).get(0));
    }

    private static HttpRequest.Builder form(String path, String... nameValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        return HttpRequest.newBuilder(URI.create(NeptuneTestServer.url(path)))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
    }

    private static String sha1(String password) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
        return String.format("%040x", new BigInteger(1, hash));
    }
}
