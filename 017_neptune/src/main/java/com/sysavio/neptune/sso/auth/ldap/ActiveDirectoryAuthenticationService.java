package com.sysavio.neptune.sso.auth.ldap;

import com.ericsson.neptune.usermgmt.ad.util.AdSSLSocketFactory;
import com.sysavio.neptune.sso.auth.AuthenticationException;
import com.sysavio.neptune.sso.auth.IAuthenticationService;
import com.sysavio.neptune.sso.auth.db.AuthenticationDao;
import com.sysavio.neptune.sso.auth.db.JdbcAuthenticationService;
import com.sysavio.neptune.sso.auth.db.UserInfo;
import com.sysavio.neptune.sso.auth.util.NeptuneUtil;
import com.sysavio.neptune.usermgmt.internal.DataSourceProvider;

import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.sql.DataSource;

/**
 * Request for authentication is processed as follows:
 * <ol>
 * <li>Authentication service will query CMS database by short user name and
 * get additional user info including the data determining if it is local user
 * (managed directly in CMS).</li>
 * <li> If user is local the password entered by end user is encoded using
 * algorithm for CMS encoded password.
 * Then the encoded password is compared in a case insensitive manner with
 * password from CMS database.
 * <li> If the user is not local (managed in CMS) then authentication service
 * will query Active Directory passing the logon name (external key or user
 * name, with the default domain appended when missing) and the password from
 * the request.
 * </ol>
 */
public class ActiveDirectoryAuthenticationService implements IAuthenticationService {

  private static final String CONFIG_FILE_NAME = "ActiveDirectory.properties";
  public static final String DEFAULT_DATASOURCE_JNDI_NAME = "java:/neptune/datasource";
  public static final String PROP_DATASOURCE_NAME = "datasource.name";
  public static final String PROP_AD_URL = "ad.url";
  public static final String PROP_AD_DEFAULT_DOMAIN = "ad.defaultDomain";

  private String dataSourceName = DEFAULT_DATASOURCE_JNDI_NAME;

  private AuthenticationDao dao;
  private String adUrl;
  private String defaultDomain;

  /**
   * readConfiguration must run first because it sets dataSourceName for the lookup. A missing
   * file, URL or default domain throws and fails initialization.
   */
  @PostConstruct
  public void init() {
    readConfiguration();
    DataSource dataSource = DataSourceProvider.getDataSource(dataSourceName);
    dao = new AuthenticationDao(dataSource);
  }

  @Override
  public void authenticate(String userName, String password) throws AuthenticationException {
    if (userName == null || userName.isEmpty()) {
      throw new AuthenticationException("User name is blank.");
    }
    // Also stops an empty password reaching the LDAP simple bind, where it can succeed as an
    // unauthenticated bind.
    if (password == null || password.isEmpty()) {
      throw new AuthenticationException("Password is blank.");
    }

    UserInfo user = null;
    try {
      user = dao.findUser(userName);
    } catch (Exception ex) {
      throw new AuthenticationException("Internal server error.", ex);
    }
    if (user == null) {
      throw new AuthenticationException("Invalid user name.");
    }

    if (!user.isActive) {
      throw new AuthenticationException("User is inactive.");
    }

    // Local means no external key and a stored password. A user with neither is sent to Active
    // Directory under the user name.
    boolean isLocal = (user.externalKey == null || user.externalKey.isEmpty()) && user.password != null
        && !user.password.isEmpty();
    if (isLocal) {
      String encPassword = null;
      try {
        // An encoding failure is reported as an invalid password, not as a server error.
        encPassword = JdbcAuthenticationService.encryptPassword(password);
      } catch (Exception e) {
        throw new AuthenticationException("Invalid password", e);
      }
      // A stored value in any letter case is accepted.
      if (!encPassword.equalsIgnoreCase(user.password)) {
        throw new AuthenticationException("Invalid password");
      }
    } else {
      // if user is external then authenticate against AD
      String logon = userName;
      if (user.externalKey != null && !user.externalKey.isEmpty()) {
        logon = user.externalKey;
      }
      if (!this.containsDomain(logon)) {
        logon = logon + "@" + defaultDomain;
      }
      authenticateAD(logon, password);
    }
  }

  /**
   * True only when '\' or '@' appears after the first character; a leading separator does not
   * count as a domain.
   */
  private boolean containsDomain(String text) {
    if (text == null) {
      return false;
    }
    int idx = text.indexOf('\\');
    if (idx > 0) {
      return true;
    }
    idx = text.indexOf('@');
    if (idx > 0) {
      return true;
    }
    return false;
  }

  private void readConfiguration() {
    File configFile = new File(NeptuneUtil.getNeptuneConfigurationDirectory(), CONFIG_FILE_NAME);
    Properties pro = new Properties();
    try (FileReader reader = new FileReader(configFile)) {
      pro.load(reader);
    } catch (Exception ex) {
      throw new RuntimeException("Failed to load properties file: " + configFile.getAbsolutePath(), ex);
    }
    // The datasource name is optional; the URL and default domain are required.
    dataSourceName = pro.getProperty(PROP_DATASOURCE_NAME, DEFAULT_DATASOURCE_JNDI_NAME);
    adUrl = pro.getProperty(PROP_AD_URL);
    if (adUrl == null || adUrl.trim().isEmpty()) {
      throw new RuntimeException("Active Directory URL is not set (" + PROP_AD_URL + ")");
    }

    defaultDomain = pro.getProperty(PROP_AD_DEFAULT_DOMAIN);
    if (defaultDomain == null || defaultDomain.trim().isEmpty()) {
      throw new RuntimeException("Default Active Directory domain is not set (" + PROP_AD_DEFAULT_DOMAIN + ")");
    }
  }

  /**
   * A successful bind is the whole check, and the context is closed at once. Only rejected
   * credentials map to "Invalid user name or password"; other naming failures become an internal
   * error.
   */
  private void authenticateAD(String logon, String password) throws AuthenticationException {
    final Hashtable<String, Object> env = new Hashtable<String, Object>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, adUrl);
    env.put(Context.SECURITY_AUTHENTICATION, "simple");
    env.put(Context.SECURITY_PRINCIPAL, logon);
    env.put(Context.SECURITY_CREDENTIALS, password);
    // Only ldaps URLs get the custom socket factory; plain ldap uses the provider default.
    if (adUrl.startsWith("ldaps")) {
      env.put("java.naming.ldap.factory.socket", AdSSLSocketFactory.class.getName());
    }
    DirContext ctx = null;
    try {
      ctx = new InitialDirContext(env);
    } catch (javax.naming.AuthenticationException ex) {
      throw new AuthenticationException("Invalid user name or password.", ex);
    } catch (Exception ex) {
      throw new AuthenticationException("Internal server error.", ex);
    } finally {
      if (ctx != null) {
        try {
          ctx.close();
        } catch (Exception ex) {
        }
      }
    }
  }
}
