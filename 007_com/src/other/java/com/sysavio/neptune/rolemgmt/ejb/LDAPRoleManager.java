package com.sysavio.neptune.rolemgmt.ejb;

import com.sysavio.neptune.realm.conf.IRealmConfigurationService;
import com.sysavio.neptune.realm.ldap.conf.Entity;
import com.sysavio.neptune.realm.ldap.conf.EntityProperty;
import com.sysavio.neptune.realm.ldap.conf.SearchScope;
import com.sysavio.neptune.realm.ldap.service.IEntityService;
import com.sysavio.neptune.realm.ldap.service.IUserLdapContext;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.RoleKey;
import com.sysavio.neptune.realm.persist.UserKey;
import com.sysavio.neptune.rolemgmt.service.internal.IExternalRoleManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Role data comes from LDAP, while permissions come from persisted Role rows matched by external
 * key.
 */
@Stateless
@Local(IExternalRoleManager.class)
public class LDAPRoleManager implements IExternalRoleManager {
  /**
   * Traditional logging facilities.
   */
  private static final Logger logger = Logger.getLogger(LDAPRoleManager.class);

  /**
   * Exposes services related for interacting with LDAP.
   */
  @EJB
  protected IUserLdapContext userLdapContext;

  /**
   * Exposes access to the configuration for the Neptune realm.
   */
  @EJB
  protected IRealmConfigurationService realmConfiguration;

  @PersistenceContext(unitName="NeptuneRealm")
  protected EntityManager entityManager;

  /**
   * @inheritDoc
   */
  @Override
  public List<Role> getRoles() {
    // Opens and closes its own context, unlike getRolesForUser, which uses the caller's.
    List<Role> roles = new ArrayList<Role>();
    LdapContext context = null;

    try {
      // Acquire a connection to LDAP.
      context = userLdapContext.openContext();
      IEntityService entityService = userLdapContext.getEntityService();

      // Search for all role records.
      NamingEnumeration<SearchResult> results = search(context, "FindAll", null, null);

      // Extract the search results
      while (results.hasMore()) {
        // Each role costs one extra database query to load its permissions.
        SearchResult result = results.next();
        Role role = entityService.createRole(context, result);
        readRolePermissions(role);
        roles.add(role);
      }
    }
    catch(NamingException ne) {
      throw new RuntimeException("Failed to get roles using LdapContext.", ne);
    }
    finally {
      // No matter what, make an attempt to close the connection to LDAP if it was established.
      closeContext(context);
    }

    return roles;
  }

  /**
   * @inheritDoc
   */
  @Override
  public Role getRole(RoleKey roleKey) {
    // The external key is the role's DN and serves as the search base for the "Find" query.
    String externalKey = roleKey.getExternalKey();
    if (externalKey == null)
      throw new RuntimeException("No external key present for the role.");

    Role role = null;
    LdapContext context = null;
    NamingEnumeration<SearchResult> results = null;
    try {
      // Acquire a connection to LDAP.
      context = userLdapContext.openContext();
      IEntityService entityService = userLdapContext.getEntityService();

      // Search for the role record that relates to the role key.
      results = search(context, "Find", externalKey, null);
      SearchResult searchResult = null;
      // Only the first result is used. No result gives null.
      if (results.hasMore()) {
        searchResult = results.next();
        role = entityService.createRole(context, searchResult);
        readRolePermissions(role);
      }
    }
    catch(NamingException ne) {
      throw new RuntimeException("Failed to get role using LdapContext.", ne);
    }
    finally {
      if (results != null) {
        try {
          results.close();
        }
        catch(NamingException ne) {
          logger.warn("Failure closing the search results.", ne);
        }
      }
      // No matter what, make an attempt to close the connection to LDAP if it was established.
      closeContext(context);
    }

    return role;
  }

  /**
   * @inheritDoc
   */
  @Override
  public Role getRole(String name) {
    return null;
  }

  /**
   * @inheritDoc
   */
  @Override
  public Set<Role> getRolesForUser(LdapContext context, UserKey userKey) {
    // The caller owns the context, and it is not closed here. Duplicate roles collapse according
    // to Role equality.
    Set<Role> roles = new HashSet<Role>();

    try {
      // The user's external key is passed as a filter argument, so JNDI escapes it before
      // substitution into the filter.
      IEntityService entityService = userLdapContext.getEntityService();

      // Search for the role records that relate to the user key.
      NamingEnumeration<SearchResult> results = search(context, "FindByUser", null, new String[] {userKey.getExternalKey()});

      // Extract the search results
      while (results.hasMore()) {
        SearchResult result = results.next();

        Role role = entityService.createRole(context, result);
        readRolePermissions(role);
        roles.add(role);
      }
    }
    catch(NamingException ne) {
      throw new RuntimeException("Failed to get roles for user using LdapContext.", ne);
    }

    return roles;
  }

  /**
   * @inheritDoc
   */
  @Override
  public Role createRole(Role role) {
    throw new RuntimeException("This operation is not permitted.");
  }

  /**
   * @inheritDoc
   */
  @Override
  public Role updateRole(Role role) {
    // The external key is required because it links the LDAP role to its persisted record. The
    // user count is saved first and restored after the merge because it is runtime-only data.
    if (role.getExternalKey() == null)
      throw new RuntimeException("Cannot update an external role with no external key.");

    // Cache runtime user count information as this is not persistent.
    Integer userCount = role.getUserCount();

    // Default a missing description to an empty string before merging.
    if (role.getDescription() == null)
      role.setDescription("");

    // Update the persistent role record which will include the computed permissions.
    role = entityManager.merge(role);

    // Restore the user hit count.
    role.setUserCount(userCount);

    return role;
  }

  /**
   * @inheritDoc
   */
  @Override
  public boolean deleteRole(RoleKey roleKey) {
    throw new RuntimeException("This operation is not permitted.");
  }

  /**
   * @inheritDoc
   */
  @Override
  public boolean deleteRoles(RoleKey... roleKeys) {
    throw new RuntimeException("This operation is not permitted.");
  }

  /**
   * @inheritDoc
   */
  @Override
  public Role assignAllPermissions(RoleKey roleKey) {
    // Adds every persisted permission to the role as read from LDAP, then saves it through
    // updateRole.
    Role role = getRole(roleKey);

    Query query = entityManager.createNamedQuery("Permission.FindAll");
    List<?> permissions = query.getResultList();

    // Apply all of the permissions.
    for(Object permission : permissions)
      role.getPermissions().add((Permission)permission);

    // Save the role.
    role = updateRole(role);

    return role;
  }

  /**
   * @inheritDoc
   */
  @Override
  public boolean isReadOnly()
  {
    // The manager as a whole is read-only, and create and delete throw.
    return true;
  }

  /**
   * @inheritDoc
   */
  @Override
  public boolean isReadOnly(Role role)
  {
    List<RoleKey> administratorRoles = realmConfiguration.getAdministratorRoleKeys();
    // A role is read-only only when its key is in the administrator list. A null role gives false.
    return role != null && administratorRoles.contains(role.getRoleKey());
  }

  /**
   * @inheritDoc
   */
  @Override
  public List<RoleKey> getAdministratorRoleKeys()
  {
    return realmConfiguration.getAdministratorRoleKeys();
  }

  /**
   * @inheritDoc
   */
  @Override
  public List<Role> getAdministratorRoles(){
    List<Role> roles = new ArrayList<Role>();

    // Administrator keys whose role is not found in LDAP are skipped.
    for(RoleKey key : getAdministratorRoleKeys()) {
      Role role = getRole(key);
      if (role != null)
        roles.add(getRole(key));
    }

    return roles;
  }

  /**
   * Applies the permission set for the provided external role from its persisted record.
   * @param role - Identifies the external role for which to read assigned permissions.
   */
  private void readRolePermissions(Role role)
  {
    // Ignore roles without an external key.
    if (role.getExternalKey() == null)
      return;

    // Attempt to locate a corresponding external role.
    Query query = entityManager.createNamedQuery("Role.FindByExternalKey");
    // NoResultException means there is no persisted record. More than one match makes
    // getSingleResult throw NonUniqueResultException, which is not caught.
    query.setParameter("externalKey", role.getExternalKey());

    // Attempt to retrieve the external role record.
    try {
      Role persistedRole = (Role)query.getSingleResult();
      // Copying the id makes a later merge update the existing row rather than insert a new one.
      role.setId(persistedRole.getId());
      role.setPermissions(persistedRole.getPermissions());
    }
    catch(NoResultException nre) {
      // No persisted record; leave the role as it is.
    }
  }

  /**
   * Retrieves the LDAP query which has the provided query name.
   */
  private com.sysavio.neptune.realm.ldap.conf.Query getQuery(String name, List<com.sysavio.neptune.realm.ldap.conf.Query> queries)
  {
    // Returns the first query with that name, or null when none matches or the list is null.
    com.sysavio.neptune.realm.ldap.conf.Query match = null;

    if (queries != null) {
      for(com.sysavio.neptune.realm.ldap.conf.Query query : queries) {
        if (name.equals(query.getName())) {
          match = query;
          break;
        }
      }
    }

    return match;
  }

  /**
   * Executes the LDAP search and returns the results.
   * @throws NamingException
   */
  private NamingEnumeration<SearchResult> search(LdapContext context, String queryName, String baseDN, String[] filterArguments) throws NamingException
  {
    IEntityService entityService = userLdapContext.getEntityService();
    // Queries come from the Role entity configuration, and the named query must exist there.
    Entity entity = entityService.getEntityConfiguration(Role.class);

    // Search for the query of the given name.
    com.sysavio.neptune.realm.ldap.conf.Query query = getQuery(queryName, entity.getSearch().getQuery());

    SearchControls controls = new SearchControls();
    // A count limit of 0 means no limit on the number of entries returned.
    controls.setCountLimit(query.getSearchControl().getCountLimit());
    controls.setDerefLinkFlag(query.getSearchControl().isDerefLinkFlag());
    controls.setReturningObjFlag(query.getSearchControl().isReturningObjectFlag());
    controls.setSearchScope(translateSearchScope(query.getSearchControl().getSearchScope()));
    Integer timeLimit = query.getSearchControl().getTimeLimit();
    if (timeLimit == null)
      timeLimit = entity.getSearch().getDefaultTimeLimit();
    // The limit is configured in seconds, so 30 becomes 30000 ms. A value of 0 means wait
    // indefinitely.
    controls.setTimeLimit(timeLimit * 1000); // Convert from seconds.

    // Only fetch the attributes mapped by the entity properties.
    controls.setReturningAttributes(getReturningAttributes(entity));

    // Fall back to the query's configured base DN when none is provided.
    if (baseDN == null)
      baseDN = query.getBaseDN();

    // Execute the search.
    return context.search(baseDN, query.getFilter(), filterArguments, controls);
  }

  private int translateSearchScope(SearchScope searchScope)
  {
    // OBJECT_SCOPE stays in place for any value not matched below.
    int scope = SearchControls.OBJECT_SCOPE;

    switch(searchScope) {
      case OBJECT:
        scope = SearchControls.OBJECT_SCOPE;
        break;
      case ONE_LEVEL:
        scope = SearchControls.ONELEVEL_SCOPE;
        break;
      case SUBTREE:
        scope = SearchControls.SUBTREE_SCOPE;
        break;
    }

    return scope;
  }


  /**
   * Produces the source attribute names (from LDAP) that should be returned as part of this search
   * based on the attribute (value template) definitions.
   */
  private String[] getReturningAttributes(Entity entity)
  {
    List<String> attributeNames = new ArrayList<String>();

    // Determine which attribute values should be fetched based on the property definitions.
    for(EntityProperty property : entity.getProperties().getProperty()) {
      String attrName = property.getValue();
      // Blank mappings are skipped and names trimmed, so " mail " requests "mail".
      if (attrName != null && attrName.trim().length() > 0)
        attributeNames.add(attrName.trim());
    }

    // An empty array asks the server to return no attributes, whereas null would mean all
    // attributes.
    return attributeNames.toArray(new String[attributeNames.size()]);
  }

  private void closeContext(LdapContext context)
  {
    if (context != null) {
      try {
        context.close();
      }
      catch(Exception e) {
        // A failed close is logged, not thrown, so it cannot hide an exception raised in the
        // caller's try block.
        logger.warn("Failure closing the LdapContext.", e);
      }
    }
  }
}
