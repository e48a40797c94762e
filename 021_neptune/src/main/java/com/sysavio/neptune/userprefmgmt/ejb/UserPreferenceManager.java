/*
 * Creates, updates, reads and deletes UserPreference rows through JPA for the user name that the
 * authorization service reports. Each create or save writes that user name onto the entity before
 * persisting or merging, so callers cannot choose the owner. The named queries take that user name
 * as their "userName" parameter along with component, type or key filters. Every write flushes
 * before returning, so database errors surface inside the call.
 */
package com.sysavio.neptune.userprefmgmt.ejb;

import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.realm.persist.UserPreference;
import com.sysavio.neptune.userprefmgmt.service.IUserPreferenceManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Local(IUserPreferenceManager.class)
@Stateless
public class UserPreferenceManager implements IUserPreferenceManager
{
    @PersistenceContext(unitName = "NeptuneRealm")
    private EntityManager entityManager;

    /**
     * Obtained from InjectionUtil when the bean is constructed, not by container injection; every
     * method reads the current user name from it.
     */
    private IAuthorizationService authorizationService =
            (IAuthorizationService) InjectionUtil.injectInstance("cms/AuthorizationService/local",
                                                                 IAuthorizationService.class);

    @Override
    public UserPreference create(UserPreference userPreference)
    {
        // The caller's user name overwrites whatever owner the entity carried, so the stored row
        // always belongs to the current user.
        userPreference.setUserName(authorizationService.getUserName());
        entityManager.persist(userPreference);
        // Flushing forces the insert now, so constraint violations and generated ids appear before
        // the entity is returned.
        entityManager.flush();
        return userPreference;
    }

    @Override
    public List<UserPreference> create(List<UserPreference> userPreferences)
    {
        // A null list is returned as is with no database work; an empty list still reaches the
        // flush.
        if (userPreferences != null)
        {
            for (UserPreference userPreference : userPreferences)
            {
                userPreference.setUserName(authorizationService.getUserName());
                entityManager.persist(userPreference);
            }
            // A single flush after the loop sends all queued inserts together rather than one per
            // element.
            entityManager.flush();
        }
        return userPreferences;
    }

    @Override
    public UserPreference save(UserPreference userPreference)
    {
        String userName = authorizationService.getUserName();
        // A null id means a new entity, so no ownership check is possible; an id with no matching
        // row also leaves existing null and the merge proceeds.
        UserPreference existing = userPreference.getId() == null ? null
                : entityManager.find(UserPreference.class, userPreference.getId());
        // A row owned by another user is rejected and reported as not found for the current user.
        if (existing != null && !userName.equals(existing.getUserName()))
        {
            throw new IllegalArgumentException("Preference not found for user: " + userName);
        }
        userPreference.setUserName(userName);
        // merge returns the managed instance while the argument stays detached, so callers must
        // use the returned value.
        UserPreference merged = entityManager.merge(userPreference);
        entityManager.flush();
        return merged;
    }

    @Override
    public UserPreference getPreference(Long id)
    {
        return entityManager.find(UserPreference.class, id);
    }

    @Override
    public List<UserPreference> getPreferences(String component)
    {
        // The parameter names set below must match those declared in the named query.
        Query query = entityManager.createNamedQuery("UserPref.FindByComponent");
        query.setParameter("userName", authorizationService.getUserName());
        query.setParameter("component", component);
        return query.getResultList();
    }

    @Override
    public List<UserPreference> getPreferences(String component, String type)
    {
        Query query = entityManager.createNamedQuery("UserPref.FindByComponentAndType");
        query.setParameter("userName", authorizationService.getUserName());
        query.setParameter("component", component);
        query.setParameter("type", type);
        return query.getResultList();
    }

    @Override
    public UserPreference getPreference(String component, String type, String key)
    {
        Query query = entityManager.createNamedQuery("UserPref.FindByComponentAndTypeAndKey");
        query.setParameter("userName", authorizationService.getUserName());
        query.setParameter("component", component);
        query.setParameter("type", type);
        query.setParameter("key", key);

        UserPreference userPreference = null;
        try
        {
            // Only the no-row case is caught; if several rows match, getSingleResult throws
            // NonUniqueResultException to the caller.
            userPreference = (UserPreference) query.getSingleResult();
        }
        catch (NoResultException nre)
        {
            // no matching preference; null is returned
        }
        return userPreference;
    }

    @Override
    public void deletePreference(Long id)
    {
        Query query = entityManager.createNamedQuery("UserPref.DeleteById");
        query.setParameter("userName", authorizationService.getUserName());
        query.setParameter("id", id);
        // A bulk delete bypasses the persistence context, and matching zero rows is not an error.
        query.executeUpdate();
        entityManager.flush();
    }

    @Override
    public void deletePreferences(String component)
    {
        Query query = entityManager.createNamedQuery("UserPref.DeleteByComponent");
        query.setParameter("userName", authorizationService.getUserName());
        query.setParameter("component", component);
        query.executeUpdate();
        entityManager.flush();
    }

    @Override
    public void deletePreferences(String component, String type)
    {
        Query query = entityManager.createNamedQuery("UserPref.DeleteByComponentAndType");
        query.setParameter("userName", authorizationService.getUserName());
        query.setParameter("component", component);
        query.setParameter("type", type);
        query.executeUpdate();
        entityManager.flush();
    }

    @Override
    public void deletePreference(String component, String type, String key)
    {
        Query query = entityManager.createNamedQuery("UserPref.DeleteByComponentAndTypeAndKey");
        query.setParameter("userName", authorizationService.getUserName());
        query.setParameter("component", component);
        query.setParameter("type", type);
        query.setParameter("key", key);
        query.executeUpdate();
        entityManager.flush();
    }
}
