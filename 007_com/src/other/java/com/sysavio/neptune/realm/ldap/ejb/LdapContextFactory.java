package com.sysavio.neptune.realm.ldap.ejb;

import com.sysavio.neptune.realm.ldap.conf.ConnectionConfiguration;
import com.sysavio.neptune.realm.ldap.conf.Property;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Factory for obtaining an LdapContext.
 */
public class LdapContextFactory {
  /**
   * The configuration to use when establishing a connection.
   */
  protected ConnectionConfiguration configuration;

  /**
   * Constructor
   */

  protected LdapContextFactory(ConnectionConfiguration configuration)
  {
    // The configuration is kept by reference, and its property list is read again each time a
    // context is opened.
    this.configuration = configuration;
  }

  public static LdapContextFactory newInstance(ConnectionConfiguration configuration)
  {
    // Each call to newLdapContext opens a new connection, and the caller must close it.
    return new LdapContextFactory(configuration);
  }

  /**
   * Opens a connection against the LDAP server and returns an InitialLdapContext
   * instance representing the active connection.
   * @throws NamingException
   */
  public LdapContext newLdapContext() throws NamingException
  {
    // Every configured property is copied verbatim as a JNDI environment entry. A null name or
    // value makes Hashtable.put throw NullPointerException.
    List<Property> connectionProperties = configuration.getProperty();
    Hashtable<String, String> environment = new Hashtable<String, String>();

    // Add each of the configuration properties to the environment structure.
    if (connectionProperties != null) {
      for(Property connectionProperty : connectionProperties) {
        String name = connectionProperty.getName();
        String value = connectionProperty.getValue();
        // If a name is repeated, the later value replaces the earlier one.
        environment.put(name, value);
      }
    }

    // Attempt to create the context
    InitialLdapContext context = new InitialLdapContext(environment, null);
    return context;
  }

  /**
   * Opens a connection against the LDAP server using the provided environment overrides.
   * @param overrideEnvironment - If not null, these overridden values will be used instead of
   *                              the defaults available in the LDAP configuration.
   * @return - Returns an InitialLdapContext instance representing the active connection.
   * @throws NamingException
   */
  public LdapContext newLdapContext(Map<String, String> overrideEnvironment) throws NamingException
  {
    Hashtable<String, String> environment = buildEnvironment(overrideEnvironment);
    // No request controls are passed when the context is created.
    InitialLdapContext context = new InitialLdapContext(environment, null);

    return context;
  }

  /**
   * Builds the LDAP directory environmnet based on the configured defaults.
   * @return - Returns the constructed environment structure.
   */
  private Hashtable<String, String> buildEnvironment()
  {
    List<Property> connectionProperties = configuration.getProperty();
    Hashtable<String, String> environment = new Hashtable<String, String>();

    // Add each of the configuration properties to the environment structure.
    if (connectionProperties != null) {
      for(Property connectionProperty : connectionProperties) {
        String name = connectionProperty.getName();
        String value = connectionProperty.getValue();
        environment.put(name, value);
      }
    }

    return environment;
  }

  /**
   * Builds the LDAP directory environmnet based on the configured defaults and optional overridden values.
   * @param override - If not null, these overridden values will be used instead of the defaults available
   *                   in the LDAP configuration.
   * @return - Returns the constructed environment structure.
   */
  private Hashtable<String, String> buildEnvironment(Map<String, String> override)
  {
    // Defaults are loaded first and overrides applied after, so on a shared key the override wins.
    // Keys absent from the defaults are added.
    Hashtable<String, String> environment = buildEnvironment();

    // Apply overrides if provided.
    if (override != null)
      environment.putAll(override);

    return environment;
  }
}
