/*
 * Stores, reads and deletes preference records for whichever user the authorization service
 * reports as current, so callers never pass a user name. Every write stamps that name onto the
 * entity before persisting or merging, and every named query binds it as its userName parameter.
 * Each write flushes at once, so database errors surface inside the call. Only save accepts an
 * entity that may already carry an id, and it first checks that id against the current user's own
 * preferences.
 */
package com.sysavio.neptune.portaluserprefmgmt.ejb;

import com.ericsson.neptune.portaluserprefmgmt.service.IPortalUserPreferenceManager;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.realm.persist.PortalUserPreference;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Local(IPortalUserPreferenceManager.class)
@Stateless
public class PortalUserPreferenceManager implements IPortalUserPreferenceManager {

    @PersistenceContext(unitName = "NeptuneRealm")
    private EntityManager entityManager;
    
    /**
     * Looked up once when the bean instance is built, not per call; the user name itself is still
     * fetched from it on every method call.
     */
    private IAuthorizationService authorizationService = (IAuthorizationService)InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
    
    public PortalUserPreference create(PortalUserPreference portalUserPreference) {
        portalUserPreference.setUserName(authorizationService.getUserName());
        entityManager.persist(portalUserPreference);
        entityManager.flush();
        return portalUserPreference;
    }
    
    /**
     * Persists every element under the current user name and flushes once after the loop. A null
     * list comes back as null with no work done; an empty list only triggers the flush.
     */
    public List<PortalUserPreference> create(List<PortalUserPreference> portalUserPreferences) {
        if (portalUserPreferences != null) {
            for (PortalUserPreference portalUserPreference : portalUserPreferences) {
                portalUserPreference.setUserName(authorizationService.getUserName());
                entityManager.persist(portalUserPreference);
            }
            entityManager.flush();
        }
        return portalUserPreferences;
    }

    public void deletePreferences(String component) {
        Query query = entityManager.createNamedQuery("PortalUserPref.DeleteByComponent");
        query.setParameter("userName", authorizationService.getUserName());
        query.setParameter("component", component);
        query.executeUpdate();
        entityManager.flush();
    }
    
    public List<PortalUserPreference> getPreferences() {
        Query query = entityManager.createNamedQuery("PortalUserPref.FindByUser");
        query.setParameter("userName", authorizationService.getUserName());
        return query.getResultList();
    }
    
    /**
     * An entity whose id is null is treated as new and merged without the ownership check. One
     * carrying an id must match the id of a preference the current user already owns, otherwise
     * the merge is refused. The returned object is the managed copy from merge, not the argument.
     */
    public PortalUserPreference save(PortalUserPreference portalUserPreference) {
        String userName = authorizationService.getUserName();
        Object id = getIdentifier(portalUserPreference);
        if (id != null && !isOwnPreference(id)) {
            throw new IllegalArgumentException("Preference not found for user: " + userName);
        }
        portalUserPreference.setUserName(userName);
        portalUserPreference = entityManager.merge(portalUserPreference);
        entityManager.flush();
        return portalUserPreference;
    }

    private Object getIdentifier(PortalUserPreference portalUserPreference) {
        return entityManager.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(portalUserPreference);
    }

    /**
     * Loads all of the current user's preferences and compares identifiers one by one, so the cost
     * grows with that user's preference count.
     */
    private boolean isOwnPreference(Object id) {
        for (PortalUserPreference existing : getPreferences()) {
            if (id.equals(getIdentifier(existing))) {
                return true;
            }
        }
        return false;
    }

    public void deletePreference(String component, String key) {
        Query query = entityManager.createNamedQuery("PortalUserPref.DeleteByComponentAndKey");
        query.setParameter("userName", authorizationService.getUserName());
        query.setParameter("component", component);
        query.setParameter("key", key);
        query.executeUpdate();
        entityManager.flush();
    }
    
    public PortalUserPreference getPreference(String component, String key) {
        Query query = entityManager.createNamedQuery("PortalUserPref.FindByComponentAndKey");
        query.setParameter("userName", authorizationService.getUserName());
        query.setParameter("component", component);
        query.setParameter("key", key);
        PortalUserPreference portalUserPreference = null;
        // A missing row yields null instead of an exception; more than one match is not caught
        // here.
        try {
            portalUserPreference = (PortalUserPreference)query.getSingleResult();
        } catch (NoResultException e) {
            //do nothing
        }
        return portalUserPreference;
    }
}
