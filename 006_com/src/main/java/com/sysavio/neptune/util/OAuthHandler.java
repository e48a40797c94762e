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
import java.util.Objects;

/**
 * This class is designed to handle logging into the OAuth
 * system and provide the cookie handler that Java needs
 * to authenticate under that same session. 
 * 
 * usage: 
 *  	initialize(URL, USER, PASS, LOGIN_PAGE)
 * 		CookieHandler c = login();
 *  	logout();			*/

public class OAuthHandler {
	private static String url = "http://localhost";
	private static String username = "admin";
	private static String password = "admin";
	private static String loginPage = "";
	private static String charset = "UTF-8";
	private static String loginAction = "";
	private static String loginForm = "";
	
	private static boolean loggedIn = false;
	private static String accessToken = null;
	private static final String ACCESS_TOKEN_KEY = "access_token";
	
	/**
	 * One manager is shared by login and logout, so the session cookies gathered at login are sent
	 * again at logout. The null store means an in-memory store is used, and every cookie is
	 * accepted.
	 */
	private static CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    
    public static void initialize(String url,String username, String password, String loginPage) throws UnsupportedEncodingException {
    	OAuthHandler.url = url;
    	OAuthHandler.username = username;
    	OAuthHandler.password = password;
    	OAuthHandler.loginPage = loginPage;
    	OAuthHandler.loginAction = "login.do";
    	OAuthHandler.loginForm = "j_username=" + URLEncoder.encode(OAuthHandler.username, charset) 
    				+ "&j_password=" + URLEncoder.encode(OAuthHandler.password, charset) 
    				+ "&login=" + URLEncoder.encode("Log In", charset);
    }

    /**
     * The JVM-wide default cookie handler is swapped to the manager only for this call and
     * restored in finally. A caller that reuses the session must install the returned manager
     * itself.
     */
    public static CookieHandler login() throws Exception {
    	CookieHandler oldHandler = CookieHandler.getDefault();
    	
    	try {
    		/* Use a cookie manager to manage the session */
    		CookieHandler.setDefault(manager); // use an OAuth CookieManager
    		
    		/* clear all previous cookies (maybe from being logged in before) */
    		manager.getCookieStore().removeAll();
    		
    		
    		/* attempt to access a protected page */
    		HttpURLConnection originalRequestConnection = getSSLconnection(url,"GET",loginPage);

    		originalRequestConnection.connect();
    		String redirectLocation = "";
    		// Redirects are followed by hand because getSSLconnection turns automatic redirects
    		// off. redirectLocation keeps the last Location seen and is used below to build the
    		// login POST URL. At most 10 redirects are followed.
    		int redirectCount = 10;
    		while(redirectCount-- > 0 && originalRequestConnection.getResponseCode()/100 == 3){
    			redirectLocation = originalRequestConnection.getHeaderField("Location");
    			originalRequestConnection.disconnect();
    			originalRequestConnection = getSSLconnection(redirectLocation,"GET","");
    			originalRequestConnection.connect();
    		}
    		
    		// 200 means ok, 3xx is a redirect
    		if (originalRequestConnection.getResponseCode() != 200) {
    			throw new Exception("Did not redirect to OAuth Login correctly. Received : " + originalRequestConnection.getResponseCode() + "    -    " + originalRequestConnection.getResponseMessage() );
    		} 
    		
    		
    		// The form is posted to the last redirect target with every "login" replaced by
    		// loginAction. For example, ".../provider/login" becomes ".../provider/login.do".
    		HttpURLConnection loginConnection = getSSLconnection(redirectLocation.replace("login",loginAction),"POST","");
    		loginConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
    		// The body must be written before reading the response code, which sends the request.
    		try (OutputStream out = loginConnection.getOutputStream()) {
    			out.write(loginForm.getBytes(charset));
    		}
    		loginConnection.connect();

    		/*
    			The following is needed to get a valid OAuth session (once the SSO session has been established)
    		*/
    		int retryCount = 10;
    		
    		// At most 10 hops are followed, with a 100 ms pause before each connect. If the server
    		// is still redirecting after 10 hops, the 200 check below fails.
    		while(retryCount > 0 && loginConnection.getResponseCode()/100 == 3){
    			redirectLocation = loginConnection.getHeaderField("Location");
    			loginConnection.disconnect();

        		loginConnection = getSSLconnection(redirectLocation,"POST","");
        		
        		
        		// The query is read from the URL being opened, which is the Location header value,
        		// so a token in the redirect itself is captured.
        		String query = loginConnection.getURL().getQuery();
        		
        		Map<String,String> paramMap = HttpURLUtil.parseQueryString(query);
				if (paramMap.containsKey(ACCESS_TOKEN_KEY) ){
					String token = paramMap.get(ACCESS_TOKEN_KEY);
					 
					setAccessToken(token);
				} 
        		// wait 100ms before connecting
        		Thread.sleep(100);
        		loginConnection.connect();
        		retryCount--;
    		}
    		
			// Success needs a final 200 and a final URL containing url+loginPage. Only then is
			// loggedIn set and the manager returned.
			if (loginConnection.getResponseCode() != 200) {
				throw new Exception("Did not login correctly. Received : " + loginConnection.getResponseCode() + "    -    " + loginConnection.getResponseMessage() );
			}
			else{
				// If OAuth is sucessful, loginConnection's URL should be like
				// http://127.0.0.1:80016/provider/login?access_token=...
				// If OAuth is NOT sucessful, loginConnection's URL should end with /login - http://127.0.0.1:80016/provider/login
				if(loginConnection.getURL().toString().contains(url+loginPage)){
					loggedIn = true;
					return manager;
				}
				else{
					throw new Exception("User Authentication Unsuccessful.");
				}
			}

    	} catch (Exception e){
    		// Any failure clears loggedIn. The stored token is left as it is, but getAccessToken
    		// hides it while logged out.
    		loggedIn = false;
    		throw e;
    	} finally { 
    		//Reset default cookie handler
    		CookieHandler.setDefault(oldHandler);
    	}
       }
    
    public static void logout() throws Exception {
    	CookieHandler oldHandler = CookieHandler.getDefault();
    	
    	try{
    		/* Use a cookie manager to manage the session */
    		CookieHandler.setDefault(manager);
    		String method = "POST";
    		// The logout request goes to url followed by "?logoutsrc=logoutbutton", with the same
    		// cookies as the login.
    		HttpURLConnection providerLogoutConnection = getSSLconnection(url,method,"?logoutsrc=logoutbutton");
    		providerLogoutConnection.connect();

    		String redirectLocation = "";

    		int retryCount = 10;
    		// Logout redirects are capped at 10, and each hop waits 100 ms after connecting.
    		while(retryCount>0 && providerLogoutConnection.getResponseCode()/100 == 3){

    			redirectLocation = providerLogoutConnection.getHeaderField("Location");
    			providerLogoutConnection.disconnect();
    			providerLogoutConnection = getSSLconnection(redirectLocation,method,"");
    			providerLogoutConnection.connect();
    			Thread.sleep(100);
    			retryCount--;
    		}

    		// Logout counts as done only if the chain ends on a URL ending in "/provider/login".
    		if(!providerLogoutConnection.getURL().toString().endsWith("/provider/login")){
    			throw new Exception("Did not logout correctly. Was redirected to: "+providerLogoutConnection.getURL().toString());
    		}
    		
    		loggedIn = false;
    		
    	} catch (Exception e){
    		throw e;
    	} finally { 
    		//Reset default cookie handler
    		CookieHandler.setDefault(oldHandler);
    	}
    }
    
    /**
     * entryPage is appended to ip as is, so it must carry its own "/" or "?" separator. A null or
     * empty entryPage opens ip unchanged.
     */
    private static HttpURLConnection getSSLconnection(String ip,String method,String entryPage)
    				throws Exception{

    	String httpUrl = null;
    	
    	if ( entryPage != null && !entryPage.isEmpty()){
    		httpUrl = ip+entryPage;
    	}
    	
    	else{
    		httpUrl = ip;
    	}

    	HttpURLConnection conn = HttpConnUtil.openHttpConnection(httpUrl);
		Preconditions.checkNotNull(conn);
        // Connect times out after 30 s and reads after 60 s.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(60000);
        conn.setDoOutput(true);
        // Redirects are left to the callers so that each hop can be inspected.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod(method);
      
        return conn;
    }
    
    public static CookieManager getManager() {
    	return manager;
    }
    
    
    public static boolean isLoggedIn() {
    	return loggedIn;
    }
    
    /**
     * Checks to see if the provided username and password are already logged in.
     * 
     * @param username
     * @param password
     * @return true if logged in; false otherwise
     */
    public static boolean isUserLoggedIn(String username, String password) {
    	// username and password must not be null. A match on credentials alone is not enough
    	// unless a login succeeded.
    	return username.equals(OAuthHandler.username) && password.equals(OAuthHandler.password) && loggedIn; 
    }
    
    public static String getAccessToken(){
    	return loggedIn ? accessToken : null ;
    }
    
    private static void setAccessToken(String token){
    	// Only a null or 36-character token is stored. Any other length is stored as null.
    	if (Objects.nonNull(token) && token.length() != 36){
    		accessToken = null;
    	}
    	else{
    		accessToken = token;
    	}
    }
    
}
