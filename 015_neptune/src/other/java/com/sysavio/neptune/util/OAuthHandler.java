package com.sysavio.neptune.util;

import com.ericsson.neptune.security.util.HttpConnUtil;
import com.ericsson.neptune.security.util.HttpURLUtil;
import com.google.common.base.Preconditions;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

/*
 *  Logs in to and out of the provider through its OAuth login flow, so that
 *  functionality above the authentication and authorization layers can be used.
 */

public class OAuthHandler {
    /**
     * All state is static, so every caller in the JVM shares one session, one set of credentials
     * and one token.
     */
    private static String url = "http://localhost";
    private static String username = "admin";
    private static String password = "admin";
    private static String loginPage = "";
    private static String charset = "UTF-8";
    private static String loginAction = "";
    private static String loginForm = "";

    private static boolean loggedIn = false;
    private static String accessToken = null;

    private static final String ACCESS_TOKEN_KEY =  "access_token";

    /**
     * A null store makes the manager use an in-memory store. ACCEPT_ALL keeps cookies from every
     * host met in the login redirects.
     */
    private static CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    /** Initialize OAuth Handler to login.
     * @param url - base URL of the Provider
     * @param username - Username to login
     * @param password - Password of the user
     * @param loginPage - Example would be /provider/login
     * @throws UnsupportedEncodingException
     */
    public static void initialize(String url, String username, String password, String loginPage) throws UnsupportedEncodingException {
        OAuthHandler.url = url;
        OAuthHandler.username = username;
        OAuthHandler.password = password;
        OAuthHandler.loginPage = loginPage;
        // Credentials are form-encoded into the request body, so "Log In" becomes "Log+In" and
        // reserved characters in the password are percent-escaped.
        loginAction = "login.do";
        loginForm = "j_username=" + URLEncoder.encode(OAuthHandler.username, charset) +
                "&j_password=" + URLEncoder.encode(OAuthHandler.password, charset) +
                "&login=" + URLEncoder.encode("Log In", charset);
    }

    /** Login to provider; the login action URI is composed from the redirect location.
     * @return CookieManager that now contains SESSION cookie for authentication in providerHTML
     * @throws Exception if the redirects or responses are not as expected.
     */
    public static CookieHandler login() throws Exception {
        CookieHandler oldHandler = CookieHandler.getDefault();
        try{
            // The JVM-wide default handler is swapped so the connections below store and send
            // cookies through manager. The finally block restores the previous handler, also on
            // failure.
            CookieHandler.setDefault(manager);
            // Drops cookies from any earlier session before a fresh login.
            manager.getCookieStore().removeAll();

            HttpURLConnection originalRequestConnection = getSSLconnection(url, "GET", loginPage);
            originalRequestConnection.connect();
            String redirectLocation = "";
            // Follows up to 10 3xx responses with a GET to its Location header. redirectLocation ends
            // as the last location followed, or stays empty if there was no redirect.
            int redirectCount = 10;
            while (redirectCount-- > 0 && originalRequestConnection.getResponseCode() / 100 == 3) {
                redirectLocation = originalRequestConnection.getHeaderField("Location");
                originalRequestConnection.disconnect();
                originalRequestConnection = getSSLconnection(redirectLocation, "GET", "");
                originalRequestConnection.connect();
            }
            if(originalRequestConnection.getResponseCode()!=200){
                throw new Exception("Did not redirect to OAuth Login correctly. Received : " +  originalRequestConnection.getResponseCode() +
                        "    -    " + originalRequestConnection.getResponseMessage());
            }

            // replace swaps every "login" in that location, e.g. ".../oauth/login" becomes
            // ".../oauth/login.do"; the credentials go in the form body.
            HttpURLConnection loginConnection = getSSLconnection(redirectLocation.replace("login", loginAction), "POST", "");
            loginConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = loginConnection.getOutputStream()) {
                out.write(loginForm.getBytes(charset));
            }
            loginConnection.connect();
            int retryCount = 10;
            
            // At most 10 redirects are followed. A 3xx still present afterwards fails the 200
            // check below.
            while (retryCount-- > 0 && loginConnection.getResponseCode() / 100 == 3) {
                redirectLocation = loginConnection.getHeaderField("Location");
                loginConnection.disconnect();
                loginConnection = getSSLconnection(redirectLocation, "POST", "");

                // Get the query parameters
                String query = loginConnection.getURL().getQuery();
                Map<String, String> paramMap = HttpURLUtil.parseQueryString(query);

                if(paramMap.containsKey(ACCESS_TOKEN_KEY)){
                    String token = paramMap.get(ACCESS_TOKEN_KEY);
                    setAccessToken(token);
                }

                Thread.sleep(100);
                loginConnection.connect();
            }
            
            if(loginConnection.getResponseCode()!=200){
                 throw new Exception("Did not login correctly. Received : " +  loginConnection.getResponseCode() +
                        "    -    " + loginConnection.getResponseMessage());
            }

            String location = loginConnection.getURL().toString();
            // The flow counts as authenticated only if it ends back on the configured base URL
            // plus the login page.
            if(!location.contains(url + loginPage)) {
                throw new Exception("User Authentication Unsuccessful.");
            }

            loggedIn = true;
            return manager;
        } catch (Exception exc) {
            // Any failure marks the handler as logged out and rethrows.
            loggedIn = false;
            throw exc;
        } finally{
            CookieHandler.setDefault(oldHandler);
        }
    }

    /** Logout of provider CMS
     * @throws Exception if 302/200 was not redirected correctly.
     */
    public static void logout() throws Exception {
        CookieHandler oldHandler = CookieHandler.getDefault();
        try{
            CookieHandler.setDefault(manager);
            String method = "POST";
            HttpURLConnection providerLogoutConnection = getSSLconnection(url, method, "?logoutsrc=logoutbutton");
            providerLogoutConnection.connect();
            String redirectLocation = "";

            int retryCount = 10;
            while (retryCount-- > 0 && providerLogoutConnection.getResponseCode() / 100 == 3) {
                redirectLocation = providerLogoutConnection.getHeaderField("Location");
                providerLogoutConnection.disconnect();
                providerLogoutConnection = getSSLconnection(redirectLocation, method, "");
                providerLogoutConnection.connect();
                Thread.sleep(100);
            }
            
            // The final URL must end with "/provider/login", whatever loginPage was configured.
            if(!providerLogoutConnection.getURL().toString().endsWith("/provider/login")){
                throw new Exception("Did not logout correctly. Was redirected to: " + providerLogoutConnection.getURL().toString());
            }
            
            // loggedIn is cleared only on success, so a failed logout leaves it unchanged.
            loggedIn = false;
        } catch(Exception e) {
            throw e;
        } finally {
            CookieHandler.setDefault(oldHandler);
        }
    }

    /** Helper function to return connection, given the URL of a target device, an HTTP request method, and an entry page.
     * @param ip base URL
     * @param method HTTP method
     * @param entryPage this will be ignored if it is empty or null.
     * @return connection instance
     * @throws Exception IO Exception
     */
    private static HttpURLConnection getSSLconnection(String ip, String method, String entryPage) throws Exception{
        String httpUrl;
        if(entryPage!=null && !entryPage.isEmpty()){
            httpUrl = ip + entryPage;
        }else{
            httpUrl = ip;
        }
        HttpURLConnection conn =  HttpConnUtil.openHttpConnection(httpUrl);

        // Make sure we were able to get a connection from HttpConnUtil
        Preconditions.checkNotNull(conn);

        // 30 second connect and 60 second read timeouts, in milliseconds.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(60000);
        conn.setDoOutput(true);
        // Redirects are handled by hand so the loops can read each Location header and take the
        // token from it.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod(method);
        return conn;
    }

    /** Get CookieManger after Login to access SESSION
     * @return cookie manager for SESSION
     */
    public static CookieManager getManager(){
        return manager;
    }

    /**
     * @return true if user has logged in already, value is updated by calls to login() and logout()
     */
    public static boolean isLoggedIn(){
        return loggedIn;
    }

    public static boolean isUserLoggedIn(String username, String password){
        // Both arguments must be non-null. They are compared with the credentials from the last
        // initialize().
        return username.equals(OAuthHandler.username) && password.equals(OAuthHandler.password) && loggedIn;
    }

    /** Gets the OAuth Access Token used when the user is logged in.
     * @return AccessToken string if logged in, null if not logged in.
     */
    public static String getAccessToken() {
        // A token is returned only while loggedIn, so a token still stored after logout stays
        // hidden.
        return loggedIn ? accessToken : null;
    }
    
    /**
     * @param token Access Token String
     */
    private static void setAccessToken(String token){
        accessToken = token;
    }
}
