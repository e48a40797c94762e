/*
 * Keeps Component entities in the realm's persistence unit through JPA. Create and update run the
 * validator first, then persist or merge and flush at once, so a bad component never reaches the
 * entity manager and database errors come out inside the call. Lookups and the bulk delete go
 * through named queries, and paged search goes to the entity search service. Deleting by key first
 * clears dependent modules and their permissions, pulling each permission out of every role that
 * holds it, then removes the component. The validator calls back into this manager to list
 * existing components for its uniqueness check.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.neptune.componentmgr.service.IComponentManager;
import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.realm.persist.Module;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.search.EntitySearchService;
import com.sysavio.neptune.validation.ValidationException;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

/**
 * {@code ComponentManager}
 * <p>
 * Manages persistence of registered components in the realm.
 */
@Local (IComponentManager.class)
@Stateless
public class ComponentManager implements IComponentManager{
    @PersistenceContext (unitName = "NeptuneRealm")
    private EntityManager entityManager;

    // Gets this instance so that ensureUniqueness can call getComponents on it.
    private final ComponentValidator validator = new ComponentValidator(this);

    private EntitySearchService<Component> searchService = new EntitySearchService<>(Component.class, Component.ID_FIELD_NAME);

    @Override
    public Component create(Component component) throws ValidationException {
        validator.validateComponent(component);
        entityManager.persist(component);
        // Flushing here makes insert errors come out of create rather than at commit.
        entityManager.flush();
        return component;
    }

    // Runs one bulk named-query delete; unlike deleteComponent(Long) it does not look at modules,
    // permissions or roles.
    public void deleteComponent(String name){
        Query query = entityManager.createNamedQuery("Component.DeleteByName");
        query.setParameter("name", name);
        query.executeUpdate();
        entityManager.flush();
    }

    @Override
    public void deleteComponent(Long key) {
        Component component = getComponent(key);
        // An unknown key leaves nothing to delete, so the call returns without error.
        if (component == null) {
            return;
        }
        // Dependent modules and their permission links are removed before the component itself.
        deleteComponentData(key);
        entityManager.remove(component);
    }

    public Component getComponent(Long key) {
        return entityManager.find(Component.class, key);
    }

    @Override
    public Component getComponent(String name) {
        Query query = entityManager.createNamedQuery("Component.FindByName");
        query.setParameter("name", name);
        Component component = null;
        try{
            // Only NoResultException is swallowed, which turns "no match" into null; any other
            // query exception propagates.
            component = (Component)query.getSingleResult();
        } catch (NoResultException e) {
            /*do nothing*/
        }
        return component;
    }

    @Override
    public List<Component> getComponents() {
        Query query = entityManager.createNamedQuery("Component.FindAll");
        return query.getResultList();
    }

    public SearchResult getComponents(SearchMetadata searchMetadata) {
        // Paging, sorting and filtering come from the search metadata; the two null arguments are
        // handed on unchanged.
        return searchService.getSearchResult(entityManager, "component", null, null, searchMetadata);
    }

    @Override
    public Component update(Component component) throws  ValidationException {
        validator.validateComponent(component);
        // The caller gets back the argument itself, not the managed instance that merge produces.
        entityManager.merge(component);
        entityManager.flush();
        return component;
    }

    // Loads every module whose component id matches, strips its permissions, then removes the
    // module.
    private void deleteComponentData(Long componentId) {
        Query query = entityManager.createNamedQuery("Module.FindAllByComponentId");
        query.setParameter("componentId", componentId);
        List<?> modules = query.getResultList();

        if (modules != null) {
            for (Object moduleObject : modules) {
                Module module = (Module)moduleObject;
                deletePermissions(module);
                entityManager.remove(module);
            }
        }
    }

    private void deletePermissions(Module module) {
        // For each permission of the module, detaches it from every role found by permission id,
        // then from its owning module.
        for (Permission permission : module.getPermissions()) {
            Query query = entityManager.createNamedQuery("Role.FindByPermissionId");
            query.setParameter("permissionId", permission.getId());
            List<?> roles = query.getResultList();
            for (Object roleObject : roles) {
                Role role = (Role)roleObject;
                role.getPermissions().remove(permission);
            }
            permission.getModule().removePermission(permission);
        }
    }
}
