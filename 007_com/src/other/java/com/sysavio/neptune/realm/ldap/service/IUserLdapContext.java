package com.sysavio.neptune.realm.ldap.service;

import java.util.Map;

import javax.ejb.Local;
import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

import org.jboss.ejb3.annotation.Management;

/**
 * Primarily serves as an EJB service for managing LDAP contexts and LDAP query formulation.
 */
@Local
@Management
public interface IUserLdapContext {
  /**
   * Defines the full name by which clients of this service can reference the bean.
   */
  public static final String OBJECT_NAME = "Neptune:service=com.sysavio.neptune.realm.ldap.service.IUserLdapContext";

  /**
   * Configures resources required to host the service.
   * @throws Exception
   */
  public void start() throws Exception;

  /**
   * Opens a new LDAP context based on the default configuration.
   * @throws NamingException
   */
  public LdapContext openContext() throws NamingException;

  /**
   * Opens a new LDAP context based on the configuration but with optional override values
   * provided that should supersede the default values.
   * @throws NamingException
   */
  public LdapContext openContext(final Map<String, String> override) throws NamingException;

  /**
   * Returns the IEntityService implementation for this environment.
   */
  public IEntityService getEntityService();

  /**
   * Indicates whether an external user model has been configured at this time.
   * @return - Returns true if a configuration has been loaded and is enabled; otherwise false.
   */
  public boolean isExternalUserModelEnabled();
}
