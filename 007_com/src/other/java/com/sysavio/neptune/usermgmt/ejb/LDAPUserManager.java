/*
 * Reads users from an LDAP directory and refuses every change to them. Each lookup opens a context
 * from the injected IUserLdapContext and runs a query named in the user entity configuration
 * through the private search helper. It then builds a User from each result with the entity
 * service and attaches roles from the external role manager, using the same open context. Finally
 * it closes the context in a finally block. The search helper finds the named query, copies its
 * settings into SearchControls and limits the returned attributes to those mapped by the entity's
 * properties.
 */
package com.sysavio.neptune.usermgmt.ejb;

import com.sysavio.neptune.realm.ldap.conf.Entity;
import com.sysavio.neptune.realm.ldap.conf.EntityProperty;
import com.sysavio.neptune.realm.ldap.conf.Query;
import com.sysavio.neptune.realm.ldap.conf.SearchScope;
import com.sysavio.neptune.realm.ldap.service.IEntityService;
import com.sysavio.neptune.realm.ldap.service.IUserLdapContext;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.realm.persist.UserKey;
import com.sysavio.neptune.rolemgmt.service.internal.IExternalRoleManager;
import com.sysavio.neptune.usermgmt.service.internal.IExternalUserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.apache.log4j.Logger;

@Local(IExternalUserManager.class)
@Stateless
public class LDAPUserManager implements IExternalUserManager{

	/**
	 * The log4j logger.
	 */
	private static final Logger logger =
			Logger.getLogger(LDAPUserManager.class);
	

	/**
	 *  LDAP user context to obtain ldap context
	 */
	@EJB protected IUserLdapContext userLdapContext;
	
	
	/**
	 * Receives the still-open context in each lookup, so role searches must happen before
	 * closeContext runs.
	 */
	@EJB protected IExternalRoleManager roleManager;
	
	@Override
	public List<User> getUsers() {
		List<User> users = new ArrayList<User>();
		LdapContext context = null;
		
		try {
			context = userLdapContext.openContext();
			IEntityService entityService = userLdapContext.getEntityService();
	
			// A null base DN makes search use the base DN configured on the FindAll query, and
			// null arguments mean the filter is used as written.
			NamingEnumeration<SearchResult> results = search(context, "FindAll", null, null);
			while (results.hasMore()) {
				SearchResult result = results.next();
	
				// create user using result object
				User user = entityService.createUser(context, result);
				user.setRoles(roleManager.getRolesForUser(context, user.getUserKey()));
	
				// add user to list
				users.add(user);
			}
		} catch (NamingException ne) {
			throw new RuntimeException("Failed to get users using LdapContext.", ne);
		} finally {
			// Runs on success and on failure; a failure while closing is only logged, so it never
			// hides the original exception.
			closeContext(context);
		}
		return users;
	}

	@Override
	public User getUser(UserKey userKey) {

		String externalKey = userKey.getExternalKey();
		// The external key is required because it becomes the search base for the Find query.
		if (externalKey == null) {
			throw new RuntimeException("No user external key specified.");
		}

		User user = null;
		SearchResult searchResult = null;
		LdapContext context = null;
		NamingEnumeration<SearchResult> results = null;
		
		try {
			context = userLdapContext.openContext();
			IEntityService entityService = userLdapContext.getEntityService();
	
			// Passing the external key as baseDN replaces the query's configured base DN, so the
			// Find filter is applied at that directory entry.
			results = search(context, "Find", externalKey, null);
	
			// Only the first result is used, and null is returned when nothing matches.
			if (results.hasMore()) {
				
				searchResult = results.next();
	
				// create user using result object
				user = entityService.createUser(context, searchResult);
				user.setRoles(roleManager.getRolesForUser(context, user.getUserKey()));
			}
		}catch (NamingException ne) {
			throw new RuntimeException("Failed to get user using LdapContext.", ne);
		} finally {
			// clean up the search results and context.
			if (results != null) {
				try {
					results.close();
				} catch (NamingException e) {
					logger.warn("Failure closing the search results.", e);
				}
			}
			closeContext(context);
		}
		return user;
	}

	@Override
	public User getUser(String userName) {

		
		User user = null;
		SearchResult searchResult = null;

		LdapContext context = null;
		try {
			context = userLdapContext.openContext();
			IEntityService entityService = userLdapContext.getEntityService();

			// The user name is passed as filter argument {0} for JNDI to substitute into the
			// configured filter, rather than concatenated into the filter string.
			String[] arguments = { userName };
			NamingEnumeration<SearchResult> results = search(context, "FindByUserName", null, arguments);

			if (results.hasMore()) {
				searchResult = results.next();

				// create user using result object
				user = entityService.createUser(context, searchResult);
				user.setRoles(roleManager.getRolesForUser(context, user.getUserKey()));
				
				// A second match is an error even though the first user has already been built, so
				// callers never get an arbitrary one of several users.
				if (results.hasMore()){
					String msg = "Found more than 1 user with same userName: "+userName;
					throw new RuntimeException(msg);
				}
			}
		} catch (NamingException ne) {
			// Wraps any NamingException from opening the context, searching or iterating, not only
			// failures to open.
			throw new RuntimeException("Failed to open LdapContext.", ne);
		} finally {
			// clean up the search context.
			closeContext(context);
		}

		return user;
		
		
	}

	@Override
	public List<User> getUsersWithPermission(String moduleName,
			String permissionName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public User createUser(User user) {
		throw new RuntimeException("This operation is not permitted.");
	}

	@Override
	public User updateUser(User user) {
		throw new RuntimeException("This operation is not permitted.");
	}

	@Override
	public User updateUserWithPassword(User user) {
		throw new RuntimeException("This operation is not permitted.");
	}

	@Override
	public boolean deleteUser(UserKey userKey) {
		throw new RuntimeException("This operation is not permitted.");
	}

	@Override
	public boolean deleteUsers(UserKey... userKeys) {
		throw new RuntimeException("This operation is not permitted.");
	}

	@Override
	public User setActiveStatus(UserKey userKey, boolean active) {
		throw new RuntimeException("This operation is not permitted.");
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	@Deprecated
	public boolean isReadOnly(User user) {
		return isReadOnly();
	}

	@Override
	public com.sysavio.neptune.realm.persist.SearchResult<User> getUsers(SearchMetadata searchCriteria) {
		// fill a SearchResult<User> object with list of users
		List<User> users = getUsers();
		// The search criteria are not applied: every user is loaded and the total equals the list
		// size.
		return new com.sysavio.neptune.realm.persist.SearchResult<User>(users, users.size());
	}

	@Override
	public com.sysavio.neptune.realm.persist.SearchResult<User> getUsers(String userCriteria,
			SearchMetadata searchCriteria) {
		throw new RuntimeException("Method not implemented.");
	}

	@Override
	public String getAdministratorUserName() {
		// With no administrator user name, getAdministratorUser always returns null.
		return null;
	}

	@Override
	public User getAdministratorUser() {
		String userName = getAdministratorUserName();
		return (userName != null) ? getUser(userName) : null;
		
	}
	
	/**
	 * Linear scan returning the first query whose name equals the given name, or null when the
	 * list is null or nothing matches.
	 */
	private Query getQuery(String name, List<Query> queries) {
		Query query = null;
		if(queries != null) {
			Iterator<Query> itr = queries.iterator();
			while(itr.hasNext()) {
				query = itr.next();
				if(name.equals(query.getName())) {
					break;
				}
				//Nullify query for all names which don't match
				query = null;
			}
		}
		return query;
	}

	private NamingEnumeration<SearchResult> search(LdapContext context,
			String queryName, String baseDN, String[] filterArguments)
			throws NamingException {
		IEntityService entityService = userLdapContext.getEntityService();
		Entity entity = entityService.getEntityConfiguration(User.class);
		// The named query must exist in the configuration; a null result fails on the next line
		// with a NullPointerException.
		Query configQuery = getQuery(queryName, entity.getSearch().getQuery());

		SearchControls searchControls = new SearchControls();
		searchControls.setCountLimit(configQuery.getSearchControl().getCountLimit());
		searchControls.setDerefLinkFlag(configQuery.getSearchControl().isDerefLinkFlag());
		searchControls.setReturningObjFlag(configQuery.getSearchControl().isReturningObjectFlag());
		searchControls.setSearchScope(translateSearchScope(configQuery.getSearchControl().getSearchScope()));
		// Configured time limits are in seconds and fall back to the entity's default.
		// SearchControls expects milliseconds, so a limit of 5 becomes 5000.
		Integer timeLimit = configQuery.getSearchControl().getTimeLimit();
		if(timeLimit == null) {
			timeLimit = entity.getSearch().getDefaultTimeLimit();
		}
		searchControls.setTimeLimit(timeLimit * 1000);
		// Only the attributes mapped by the entity's properties are requested from the directory.
		searchControls.setReturningAttributes(getReturningAttributes(entity));

		if(baseDN == null) {
			baseDN = configQuery.getBaseDN();
		}
		return  context.search(baseDN, configQuery.getFilter(), filterArguments, searchControls);
	}
	
	/**
	 * An enum value with no matching case leaves scope at 0, which is the value of
	 * SearchControls.OBJECT_SCOPE. A null scope throws a NullPointerException at the switch.
	 */
	private int translateSearchScope(SearchScope searchScope) {
		int scope = 0;
		switch(searchScope) {
		case OBJECT: scope = SearchControls.OBJECT_SCOPE;
		break;
		
		case ONE_LEVEL: scope = SearchControls.ONELEVEL_SCOPE;
		break;
		
		case SUBTREE: scope = SearchControls.SUBTREE_SCOPE;
		break;
		}
		return scope;
	}
	
	private String[] getReturningAttributes(Entity entity) {
		List<String> attributeNames = new ArrayList<String>();
		for(EntityProperty property : entity.getProperties().getProperty()) {
			String attrName = property.getValue();
			// Null or blank attribute names are skipped, and the rest are trimmed before use.
			if(attrName != null && attrName.trim().length() > 0) {
				attributeNames.add(attrName.trim());
			}
		}
		return attributeNames.toArray(new String[attributeNames.size()]);
	}

	private void closeContext(LdapContext context) {
		if (context != null) {
			try {
				context.close();
			} catch (Exception e) {
				logger.warn("Failure closing the LdapContext.", e);
			}
		}
	}
	
}
