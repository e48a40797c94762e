/*
 * Stateless local EJB that manages user entities through JPA: it lists, looks up, creates,
 * updates, deletes and searches users, checks a licensed seat count before each creation, and
 * notifies every IUserActionCallback found by ServiceLoader after writes. Queries are created
 * through pairs of paged and plain helpers. When the PagingAspect stack reports valid and the
 * aspect holds a start, length, sort field and direction, the paged helper sorts and limits the
 * query and stores a total count on the aspect. Searches join a SELECT part, an optional WHERE
 * clause and an ORDER BY part, then run a COUNT query over the same WHERE clause to get the total.
 */
package com.sysavio.neptune.usermgmt.ejb;

import com.sysavio.cms.portal.util.paging.PageTarget;
import com.sysavio.cms.portal.util.paging.PagingAspect;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.realm.conf.IRealmConfigurationService;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.realm.persist.UserKey;
import com.sysavio.neptune.usermgmt.service.IUserActionCallback;
import com.sysavio.neptune.usermgmt.service.UserActionException;
import com.sysavio.neptune.usermgmt.service.internal.IInternalUserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Container-managed bean exposed through IInternalUserManager; its only fields are injected
 * services and constants, so each call works from the persistence context and those services.
 */
@Local(IInternalUserManager.class)
@Stateless
public class LocalUserManager implements IInternalUserManager
{
    private static final Logger logger = Logger.getLogger(LocalUserManager.class);
    
    /**
     * Entity field appended as the last sort key in searches, so that rows with equal sort values
     * come back in a stable order from page to page.
     */
    private static final String ID_FIELD_NAME = "id";
    /**
     * Serves both as the JPQL LIKE escape character bound to searches and as the character that
     * formatCriteria puts before literal wildcards.
     */
    private static final Character ESCAPE_CHARACTER = '!';
    /**
     * Error code carried by the UserActionException thrown when the seat limit is reached.
     */
    private static final String SEAT_LICENSE_ERROR_CODE = "UserAction-SEAT_LIC";


    /**
     * Persistence context of the NeptuneRealm unit; every query, find, persist, merge and remove
     * in this bean goes through it.
     */
    @PersistenceContext(unitName = "NeptuneRealm")
    protected EntityManager entityManager;

    /**
     * Source of the administrator user name, which deleteUser protects and getAdministratorUser
     * resolves.
     */
    @EJB
    protected IRealmConfigurationService realmConfiguration;

    /**
     * Supplies the seatLicense property that is read before each user is created.
     */
    @EJB
    protected ILicenseManager licenseManager;

	/**
	 * Returns all users; when the paging values on the aspect are set, it returns one sorted page
	 * and the aspect receives the total count.
	 */
	@Override
	@PageTarget(entityClass = "User", entityName = "user")
    public List<User> getUsers()
    {
        try
        {
            // Makes this method's paging target visible to the paging advice
            Object[] pageTargets = new Object[1];
            // The PageTarget annotation of this same method (entity class User, alias user) is
            // pushed, so the paging helper knows which alias to sort on and which class to count.
            pageTargets[0] = LocalUserManager.class.getDeclaredMethod("getUsers").getAnnotation(PageTarget.class);
            // This push and the pop in finally must stay paired, so the stack does not keep this
            // target after the call, even when the query throws.
            PagingAspect.ajc$cflowStack$0.push(pageTargets);
            try
            {
                String queryString = "SELECT user FROM User user";
                // Chooses the paged helper while the stack reports valid, passing the PageTarget
                // at index 0; otherwise the plain query is built.
                Query query = PagingAspect.ajc$cflowStack$0.isValid()
                        ? createPagedUsersQuery(this, entityManager, queryString, PagingAspect.aspectOf(),
                                (PageTarget) PagingAspect.ajc$cflowStack$0.get(0), entityManager, queryString, null)
                        : createUsersQuery(this, entityManager, queryString);
                return query.getResultList();
            }
            finally
            {
                PagingAspect.ajc$cflowStack$0.pop();
            }
        }
        catch (Throwable thrown)
        {
            // Reflection can throw the checked NoSuchMethodException; rethrow passes it, and any
            // other throwable, on unchanged and unwrapped.
            throw rethrow(thrown);
        }
    }

	/**
	 * Looks the user up by primary key through find, so the result is null when no row has that
	 * id.
	 */
	@Override
    public User getUser(UserKey userKey)
    {
        return find(userKey.getId());
    }
    
    /**
     * Looks the user up by user name through the named query, so the result is null when none
     * matches.
     */
    @Override
    public User getUser(String userName)
    {
    	return findByUserName(userName);
    }

    /**
     * Returns each user holding at least one role that grants the named permission in the named
     * module; DISTINCT keeps a user only once even when several of its roles grant the permission.
     */
    @Override
    public List<User> getUsersWithPermission(String moduleName, String permissionName)
    {
        String queryString = "SELECT DISTINCT user FROM User user, IN(user.roles) role, IN(role.permissions) permission "
                + "where permission.name = :permissionName and permission.module.name = :moduleName";
        // Uses the paged helper when the stack reports valid, in the same way as getUsers, but
        // this method pushes no target of its own, so the PageTarget read here is whatever a
        // caller pushed.
        Query query = PagingAspect.ajc$cflowStack$0.isValid()
                ? createPagedPermissionQuery(this, entityManager, queryString, PagingAspect.aspectOf(),
                        (PageTarget) PagingAspect.ajc$cflowStack$0.get(0), entityManager, queryString, null)
                : createPermissionQuery(this, entityManager, queryString);
        // Parameters are bound after creation, onto whichever query the helper returned.
        query.setParameter("moduleName", moduleName);
        query.setParameter("permissionName", permissionName);

        return query.getResultList();
    }

    /**
     * Persists a new user after the seat check and returns the same object, which is now managed.
     */
    @Override
    public User createUser(User user)
    {
        // Runs first, so a full license throws UserActionException before the password is digested
        // or anything is persisted.
        validateSeatLicenseConstraint();
        
        // The password field holds the digest result before persist, not the value the caller
        // passed.
        encryptPassword(user);
        entityManager.persist(user);

        // Callbacks run after persist and within this call; an exception from one of them stops
        // the rest.
        for (IUserActionCallback callback : getUserActionCallbacks())
        {
            callback.onCreate(user);
        }

        return user;
    }
    
    /**
     * Throws UserActionException when the current user count is at or above the licensed seat
     * count. A missing or blank seatLicense property means there is no limit and no check. A value
     * that fails to parse, or any exception from the license manager, sets the limit to zero, and
     * since a count is never negative every creation is then refused. Example: seatLicense " 25 "
     * with 25 users gives 25 >= 25, so creation fails; with 24 users it passes.
     */
    private void validateSeatLicenseConstraint()
    {
        Integer seatLicense = null;
        try
        {
            String value = licenseManager.getProperty("seatLicense");
            if(value != null && !value.trim().isEmpty())
            {
                seatLicense = Integer.parseInt(value.trim());
            }
        }
        catch(Exception e)
        {
            String msg = "Failure getting the seat license limitation, error: ";
            logger.warn(msg + e.getLocalizedMessage(), e);
            seatLicense = 0; //zero means automatic failure
        }
        
        //if not null, enforce the seat license
        if(seatLicense != null)
        {
            // An empty WHERE clause and no parameters, so this counts every user, whatever its
            // active flag.
            int userCount = getUserCount("user", "", null);
            if (userCount >= seatLicense)
            {
                String message = "The licensed number of users(" + seatLicense +") has been reached, cannot create new user.";
                throw new UserActionException(SEAT_LICENSE_ERROR_CODE, message);
            }
        }
    }

    /**
     * Saves changes to the user while keeping the stored password; getSingleResult throws
     * NoResultException when no user has this id, so only users already stored can be updated
     * here.
     */
    @Override
    public User updateUser(User user)
    {
        // The password is never changed here: the stored password is read
        // back and set on the user object, so all other modified fields are
        // saved while the password stays as it was.
        Query query = entityManager.createNamedQuery("User.GetPassword");
        query.setParameter("userId", user.getId());
        String oldPassword = (String)query.getSingleResult();

        // Any password set on the passed object is overwritten here, so callers that want a new
        // password must use updateUserWithPassword.
        user.setPassword(oldPassword);

        return saveUserForUpdate(user);
    }

    /**
     * Digests the password carried by the user, then saves it; the field must hold the new plain
     * password, because a digest passed in would be digested a second time.
     */
    @Override
    public User updateUserWithPassword(User user)
    {
        encryptPassword(user);

        return saveUserForUpdate(user);
    }

    /**
     * Merges the user and notifies the callbacks with the managed copy that merge returns, which
     * is also what callers get back instead of the object they passed in.
     */
    private User saveUserForUpdate(User user)
    {
        User updatedUser = entityManager.merge(user);
        for (IUserActionCallback callback : getUserActionCallbacks())
        {
            callback.onUpdate(updatedUser);
        }
        return updatedUser;
    }

    /**
     * Returns false when no user has the key's id, and true once the user is removed. The
     * administrator account is refused with a RuntimeException before any callback runs.
     * onBeforeDelete runs on every callback before the remove, and onDelete runs on every callback
     * after it; each loop loads the callbacks anew through ServiceLoader.
     */
    @Override
    public boolean deleteUser(UserKey userKey)
    {
        boolean ret = false;

        User user = find(userKey.getId());
        if (user != null)
        {
            String adminUserName = getAdministratorUserName();
            if (adminUserName != null && adminUserName.equals(user.getUserName()))
            {
                String errorMessage = "The user '" + user.getUserName()
                        + "' is the system administrator user, and cannot be deleted.";
                throw new RuntimeException(errorMessage);
            }

            for (IUserActionCallback callback : getUserActionCallbacks())
            {
                callback.onBeforeDelete(user);
            }

            entityManager.remove(user);
            ret = true;

            for (IUserActionCallback callback : getUserActionCallbacks())
            {
                callback.onDelete(user);
            }
        }

        return ret;
    }

    /**
     * Deletes the keys in turn and returns true only when every one was found; a missing key makes
     * the result false, but the loop goes on. With no keys the result is true. An exception, such
     * as the administrator refusal, stops the loop, and the keys after it are not processed.
     */
    @Override
    public boolean deleteUsers(UserKey... userKeys)
    {
        boolean result = true;
        for (UserKey userKey : userKeys)
        {
            result &= deleteUser(userKey);
        }
        return result;
    }
    
    /**
     *  Set user active flag to true (active)/false (not active)
     */
    @Override
    public User setActiveStatus(UserKey userKey, boolean active)
    {
        // The entity that find returns is managed, so setting the flag is enough for the change to
        // be written when the persistence context flushes, with no merge. The result is null when
        // no user has the id.
        User user = find(userKey.getId());
        if (user != null) {
        	user.setActive(active);
        }
        
        return user;
    }

    /**
     * Users in this store are always writeable.
     */
    @Override
    public boolean isReadOnly()
    {
        return false;
    }

    @Override
    @Deprecated
    public boolean isReadOnly(User user)
    {
        // Always false: all users are writeable.
        return isReadOnly();
    }

    /**
     * Runs the search with no WHERE clause, so it pages and sorts over all users, and the count is
     * the total number of users.
     */
    @Override
    public SearchResult<User> getUsers(SearchMetadata searchCriteria)
    {
        return getSearchResult("user", "", searchCriteria, null);
    }

    /**
     * Case-insensitive substring search over user name, first name and last name; a null or blank
     * term returns an empty result with count 0 and runs no query.
     */
    @Override
    public SearchResult<User> getUsers(String userCriteria, SearchMetadata searchCriteria)
    {
        String searchString;

        // If the search criteria is empty, return an empty list of users
        if (userCriteria == null || userCriteria.trim().length() == 0)
        {
            return new SearchResult<User>(new ArrayList<User>(), 0);
        }

        // Format the search criteria string for a LIKE match
        searchString = formatCriteria(userCriteria);

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("searchString", searchString);
        // Bound as a Character, matching the single-character ESCAPE operand.
        parameters.put("escapeCharacter", ESCAPE_CHARACTER);

        String alias = "user";
        // Builds "WHERE (LOWER(user.userName) LIKE :searchString ESCAPE :escapeCharacter OR ...)"
        // over the three name fields; the columns are lowered because formatCriteria lowers the
        // term, so case matters on neither side.
        StringBuilder queryBuf = new StringBuilder();
        queryBuf.append("WHERE ");
        queryBuf.append("(");
        queryBuf.append("LOWER(").append(alias).append(".").append("userName").append(")");
        queryBuf.append(" LIKE :searchString ESCAPE :escapeCharacter");
        queryBuf.append(" OR ");
        queryBuf.append("LOWER(").append(alias).append(".").append("firstName").append(")");
        queryBuf.append(" LIKE :searchString ESCAPE :escapeCharacter");
        queryBuf.append(" OR ");
        queryBuf.append("LOWER(").append(alias).append(".").append("lastName").append(")");
        queryBuf.append(" LIKE :searchString ESCAPE :escapeCharacter");
        queryBuf.append(")");

        // The same clause and parameters are reused for the page query and for the count query.
        return getSearchResult(alias, queryBuf.toString(), searchCriteria, parameters);
    }

    /**
     * Delegates to the realm configuration; the name can be null, which both getAdministratorUser
     * and deleteUser check.
     */
    @Override
    public String getAdministratorUserName()
    {
        return realmConfiguration.getAdministratorUserName();
    }

    /**
     * Returns null when no administrator name is configured or when no user has that name.
     */
    @Override
    public User getAdministratorUser()
    {
        User admUser = null;

        String userName = getAdministratorUserName();
        if (userName != null)
        {
            admUser = getUser(userName);
        }

        return admUser;
    }

    /**
     * JPA find returns null when there is no row for the id.
     */
    private User find(Long userId)
    {
        return entityManager.find(User.class, userId);
	}

    /**
     * The named query must yield at most one row; NoResultException is turned into null, while a
     * non-unique result exception is not caught.
     */
    private User findByUserName(String userName)
    {
        User match = null;
        
        Query query = entityManager.createNamedQuery("User.FindByUserName");
        query.setParameter("userName", userName);

        try
        {
        	match = (User)query.getSingleResult();
        }
        catch (NoResultException nre)
        {
        	match = null;
        }

        return match;
    }

    /**
     * Passes the current password and the algorithm name "SHA" to DigestUtil.Digest and stores the
     * result in place of the password.
     */
    private void encryptPassword(User user)
    {
        String encryptedPassword = DigestUtil.Digest(user.getPassword(), "SHA");
        user.setPassword(encryptedPassword);
    }

    /**
     * Trims and lowers the term, puts the escape character before every '!', '_' and '%' so they
     * match literally, then wraps the term in '%'. Example: " 50%_A!b " becomes "50%_a!b", then
     * "50!%!_a!!b", then "%50!%!_a!!b%".
     */
    private String formatCriteria(String criteria)
    {
        String searchString = criteria.trim().toLowerCase();

        // A character class of the escape character itself and the two LIKE wildcards; the escape
        // character has to be in it, so that a literal '!' is not read as an escape.
        String pattern = "[" + ESCAPE_CHARACTER + "_%]";
        // $0 is the whole match, so each matched character is kept after the inserted escape
        // character.
        String replacement = ESCAPE_CHARACTER + "$0";
        searchString = searchString.replaceAll(pattern, replacement);

        // The % characters on either side of the search string handle the wildcard search
        searchString = "%" + searchString + "%";
        return searchString;
    }

    /**
     * Builds "SELECT alias FROM User alias " plus the WHERE clause plus the ORDER BY part, binds
     * the parameters, applies start and maximum from the criteria and reads the page. The count
     * query uses the same WHERE clause without ORDER BY or limits, so the count is the total
     * number of matches, not the page size. Example: start 20, maximum 10 and 45 matches return up
     * to 10 users with count 45.
     */
    private SearchResult<User> getSearchResult(String alias, String searchQuery, SearchMetadata criteria,
            Map<String, Object> parameters)
    {
        String queryString = buildSelectQueryPart(alias, false) + searchQuery
                + buildSortQueryPart(alias, criteria);

        // Builds the query and binds the passed parameters to it
        Query query = buildQuery(queryString, parameters);
        setPagingCriteria(query, criteria);

        List<User> users = query.getResultList();
        int count = getUserCount(alias, searchQuery, parameters);

        return new SearchResult<User>(users, count);
    }

    /**
     * Returns "SELECT alias FROM User alias " or, for counts, "SELECT COUNT(alias) FROM User alias
     * "; the trailing space lets a WHERE clause follow directly.
     */
    private String buildSelectQueryPart(String alias, boolean isCount)
    {
        StringBuilder queryBuf = new StringBuilder();
        queryBuf.append("SELECT ");
        if (isCount)
        {
            queryBuf.append("COUNT(").append(alias).append(")");
        } else
        {
            queryBuf.append(alias);
        }
        queryBuf.append(" FROM User ").append(alias).append(" ");

        return queryBuf.toString();
    }

    /**
     * Always starts with " ORDER BY " and always ends with at least one key, because id is
     * appended unless it is already the sort field. No sort field gives " ORDER BY user.id";
     * lastName descending gives " ORDER BY user.lastName DESC, user.id"; id ascending gives "
     * ORDER BY user.id ASC". The sort field is appended as given, so it must name a User field.
     */
    private String buildSortQueryPart(String alias, SearchMetadata criteria)
    {
        StringBuilder queryBuf = new StringBuilder();
        queryBuf.append(" ORDER BY ");
        if (criteria.getSortField() != null)
        {
            queryBuf.append(alias).append(".").append(criteria.getSortField());
            queryBuf.append(getSortOrder(criteria.getSortOrder()));
        }
        if (!ID_FIELD_NAME.equals(criteria.getSortField()))
        {
            if (criteria.getSortField() != null)
            {
                queryBuf.append(", ");
            }
            queryBuf.append(alias).append(".").append(ID_FIELD_NAME);
        }
        return queryBuf.toString();
    }

    private String getSortOrder(SearchMetadata.SortOrder sortOrder)
    {
        // A null order counts as ascending; the leading space keeps the keyword apart from the
        // field name.
        return ((sortOrder == null) || sortOrder.equals(SearchMetadata.SortOrder.Ascending)) ? " ASC" : " DESC";
    }

    /**
     * Creates the query through the paged or plain helper, in the same way as getUsers, then binds
     * each map entry as a named parameter; a null map means the query has no parameters.
     */
    private Query buildQuery(String queryString, Map<String,Object> parameters)
    {
        Query query = PagingAspect.ajc$cflowStack$0.isValid()
                ? createPagedBuiltQuery(this, entityManager, queryString, PagingAspect.aspectOf(),
                        (PageTarget) PagingAspect.ajc$cflowStack$0.get(0), entityManager, queryString, null)
                : createBuiltQuery(this, entityManager, queryString);
        if (parameters != null)
        {
            for (String key : parameters.keySet())
            {
                query.setParameter(key, parameters.get(key));
            }
        }

        return query;
    }

    /**
     * Each limit is applied only when present, so a null start reads from the first row and a null
     * maximum reads to the end.
     */
    private void setPagingCriteria(Query query, SearchMetadata searchCriteria)
    {
        if (searchCriteria.getStartRecord() != null)
        {
            query.setFirstResult(searchCriteria.getStartRecord());
        }
        if (searchCriteria.getMaximumRecordCount() != null)
        {
            query.setMaxResults(searchCriteria.getMaximumRecordCount());
        }
    }

    /**
     * Builds "SELECT COUNT(alias) FROM User alias " plus the WHERE clause; JPQL COUNT yields a
     * Long, which is narrowed to int.
     */
    private int getUserCount(String alias, String searchQuery, Map<String, Object> parameters)
    {
        String queryString = buildSelectQueryPart(alias, true) + searchQuery;
        Query countQuery = buildQuery(queryString, parameters);

        Long count = (Long) countQuery.getSingleResult();
        return count.intValue();
    }

    /**
     * Creates a new loader on each call, so the providers are looked up and instantiated again
     * each time its result is iterated.
     */
    private ServiceLoader<IUserActionCallback> getUserActionCallbacks()
    {
        return ServiceLoader.load(IUserActionCallback.class);
    }

    /*
     * Query creation with paging advice.
     *
     * Queries are assembled without regard to result offset and max results.
     * When a paging target is active and start, length, sort field and sort
     * direction are all set on the paging aspect, the query is sorted, limited
     * to the requested page, and the total count is stored on the aspect.
     *   pageTarget.entityClass
     * is the entity class used in the count query.
     *   pageTarget.entityName
     * is the alias of the entity within the query string.
     */

	private static final Query createUsersQuery(LocalUserManager target, EntityManager entityManager, String queryString) {
		// Plain form: the query string is used as given, with no sort and no limits.
		return entityManager.createQuery(queryString);
	}

	/**
	 * Paged form. If any of start, length, sortBy or isAscending on the aspect is null, it falls
	 * back to the plain query. Otherwise it appends " ORDER BY alias.sortBy ASC|DESC", sets the
	 * first result and max results, and stores the count on the aspect. Example with alias user,
	 * class User, sortBy lastName, ascending, start 20, length 10: the query becomes "SELECT user
	 * FROM User user ORDER BY user.lastName ASC" and returns rows 21 to 30.
	 */
	private static final Query createPagedUsersQuery(LocalUserManager target, EntityManager entityManager, String queryString, PagingAspect aspectInstance, PageTarget pageTarget, EntityManager entityManager1, String queryString1, AroundClosure aroundClosure) {
		if(PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_start(aspectInstance).get() == null || PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_length(aspectInstance).get() == null || PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_sortBy(aspectInstance).get() == null || PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_isAscending(aspectInstance).get() == null)
		{
			aroundClosure = aroundClosure;
			queryString1 = queryString1;
			entityManager1 = entityManager1;
			pageTarget = pageTarget;
			return createUsersQuery(target, entityManager1, queryString1);
		} else
		{
			final StringBuilder queryStructure = new StringBuilder();
			queryStructure.append(queryString1).append(" ORDER BY ").append(pageTarget.entityName()).append('.').append(PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_sortBy(aspectInstance).get()).append(' ');
			if(PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_isAscending(aspectInstance).get().booleanValue())
			{
				queryStructure.append("ASC");
			} else
			{
				queryStructure.append("DESC");
			}
			queryString1 = queryStructure.toString();
			aroundClosure = aroundClosure;
			queryString1 = queryString1;
			entityManager1 = entityManager1;
			pageTarget = pageTarget;
			final Query alteredStructureQuery = createUsersQuery(target, entityManager1, queryString1);
			alteredStructureQuery.setFirstResult(PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_start(aspectInstance).get().intValue());
			alteredStructureQuery.setMaxResults(PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_length(aspectInstance).get().intValue());
			queryStructure.setLength(0);
			// The count wraps queryString as passed in, not the sorted queryString1, so it counts
			// every row the unsorted query selects rather than just the page.
			queryStructure.append("select count(").append(pageTarget.entityName()).append(") from ").append(pageTarget.entityClass()).append(' ').append(pageTarget.entityName()).append(" where ").append(pageTarget.entityName()).append(" in (").append(queryString).append(')');
			final Query countQuery = entityManager1.createQuery(queryStructure.toString());
			// The count query runs here, while the page query is returned and runs later in the
			// caller.
			PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_count(aspectInstance).set(Integer.valueOf(((Long)countQuery.getSingleResult()).intValue()));
			return alteredStructureQuery;
		}
	}
	

	private static final Query createPermissionQuery(LocalUserManager target, EntityManager entityManager, String queryString) {
		// Plain form for the permission query; the caller binds its parameters afterwards.
		return entityManager.createQuery(queryString);
	}

	/**
	 * Same branching as createPagedUsersQuery, for the permission query; the sort field is
	 * appended to the alias named by the PageTarget it is given.
	 */
	private static final Query createPagedPermissionQuery(LocalUserManager target, EntityManager entityManager, String queryString, PagingAspect aspectInstance, PageTarget pageTarget, EntityManager entityManager1, String queryString1, AroundClosure aroundClosure) {
		if(PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_start(aspectInstance).get() == null || PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_length(aspectInstance).get() == null || PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_sortBy(aspectInstance).get() == null || PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_isAscending(aspectInstance).get() == null)
		{
			aroundClosure = aroundClosure;
			queryString1 = queryString1;
			entityManager1 = entityManager1;
			pageTarget = pageTarget;
			return createPermissionQuery(target, entityManager1, queryString1);
		} else
		{
			final StringBuilder queryStructure = new StringBuilder();
			queryStructure.append(queryString1).append(" ORDER BY ").append(pageTarget.entityName()).append('.').append(PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_sortBy(aspectInstance).get()).append(' ');
			if(PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_isAscending(aspectInstance).get().booleanValue())
			{
				queryStructure.append("ASC");
			} else
			{
				queryStructure.append("DESC");
			}
			queryString1 = queryStructure.toString();
			aroundClosure = aroundClosure;
			queryString1 = queryString1;
			entityManager1 = entityManager1;
			pageTarget = pageTarget;
			final Query alteredStructureQuery = createPermissionQuery(target, entityManager1, queryString1);
			alteredStructureQuery.setFirstResult(PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_start(aspectInstance).get().intValue());
			alteredStructureQuery.setMaxResults(PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_length(aspectInstance).get().intValue());
			queryStructure.setLength(0);
			queryStructure.append("select count(").append(pageTarget.entityName()).append(") from ").append(pageTarget.entityClass()).append(' ').append(pageTarget.entityName()).append(" where ").append(pageTarget.entityName()).append(" in (").append(queryString).append(')');
			final Query countQuery = entityManager1.createQuery(queryStructure.toString());
			PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_count(aspectInstance).set(Integer.valueOf(((Long)countQuery.getSingleResult()).intValue()));
			return alteredStructureQuery;
		}
	}
	
	private static final Query createBuiltQuery(LocalUserManager target, EntityManager entityManager, String finalString) {
		// Plain form for queries assembled by buildQuery.
		return entityManager.createQuery(finalString);
	}

	/**
	 * Same branching as the other paged helpers; when paging applies, the ORDER BY from the aspect
	 * is appended after the whole passed string, and the count query wraps the unsorted
	 * finalString.
	 */
	private static final Query createPagedBuiltQuery(LocalUserManager target, EntityManager entityManager, String finalString, PagingAspect aspectInstance, PageTarget pageTarget, EntityManager entityManager1, String finalString1, AroundClosure aroundClosure) {
		if(PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_start(aspectInstance).get() == null || PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_length(aspectInstance).get() == null || PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_sortBy(aspectInstance).get() == null || PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_isAscending(aspectInstance).get() == null)
		{
			aroundClosure = aroundClosure;
			finalString1 = finalString1;
			entityManager1 = entityManager1;
			pageTarget = pageTarget;
			return createBuiltQuery(target, entityManager1, finalString1);
		} else
		{
			final StringBuilder builder = new StringBuilder();
			builder.append(finalString1).append(" ORDER BY ").append(pageTarget.entityName()).append('.').append(PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_sortBy(aspectInstance).get()).append(' ');
			if(PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_isAscending(aspectInstance).get().booleanValue())
			{
				builder.append("ASC");
			} else
			{
				builder.append("DESC");
			}
			finalString1 = builder.toString();
			aroundClosure = aroundClosure;
			finalString1 = finalString1;
			entityManager1 = entityManager1;
			pageTarget = pageTarget;
			final Query query = createBuiltQuery(target, entityManager1, finalString1);
			query.setFirstResult(PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_start(aspectInstance).get().intValue());
			query.setMaxResults(PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_length(aspectInstance).get().intValue());
			builder.setLength(0);
			builder.append("select count(").append(pageTarget.entityName()).append(") from ").append(pageTarget.entityClass()).append(' ').append(pageTarget.entityName()).append(" where ").append(pageTarget.entityName()).append(" in (").append(finalString).append(')');
			final Query countQuery = entityManager1.createQuery(builder.toString());
			PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_count(aspectInstance).set(Integer.valueOf(((Long)countQuery.getSingleResult()).intValue()));
			return query;
		}
	}

	// Rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the type parameter T is unchecked, so the throwable leaves as itself; the
		// RuntimeException return type lets callers write throw rethrow(...), though the method
		// never returns normally.
		throw (T) thrown;
	}

}
