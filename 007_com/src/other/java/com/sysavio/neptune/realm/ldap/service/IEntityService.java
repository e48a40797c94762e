package com.sysavio.neptune.realm.ldap.service;

import com.sysavio.neptune.realm.ldap.conf.Entity;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;

import javax.naming.NamingException;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

/**
 * Provides configuration information about the structure of users and roles within
 * an external store.
 */
public interface IEntityService {

  /**
   * Retrieves the configuration for the entity representing a particular Neptune class type.
   * @param type - The class type of the Neptune object for which to retrieve a related
   *               entity configuration.
   * @return - Returns the entity configuration.
   */
  public Entity getEntityConfiguration(Class<?> type);

  /**
   * Creates a User instance populating it with values from the provided search result.
   * @param ldapContext - The LDAP context used to initiate the search.
   * @param searchResult - Specifies the search result from which to extract attribute
   *                       information so as to populate the object.
   * @return - Returns the fully populated User instance.
   * @throws NamingException - Thrown when an error occurs while reading the values of
   *                           the search result attributes.
   */
  public User createUser(LdapContext ldapContext, SearchResult searchResult) throws NamingException;

  /**
   * Creates a Role instance populating it with values from the provided search result.
   * @param ldapContext - The LDAP context used to initiate the search.
   * @param searchResult - Specifies the search result from which to extract attribute
   *                       information so as to populate the object.
   * @return - Returns the fully populated Role instance.
   * @throws NamingException - Thrown when an error occurs while reading the values of
   *                           the search result attributes.
   */
  public Role createRole(LdapContext ldapContext, SearchResult searchResult) throws NamingException;
}
