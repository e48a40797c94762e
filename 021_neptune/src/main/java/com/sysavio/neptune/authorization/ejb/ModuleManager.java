/*
 * Gives read access to persisted Module entities, with each call in a container transaction. It
 * can list all modules ordered by display name, look one up by primary key, or look one up by
 * name.
 */
package com.sysavio.neptune.authorization.ejb;

import com.sysavio.neptune.authorization.service.IModuleManager;
import com.sysavio.neptune.realm.persist.Module;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
@TransactionAttribute
public class ModuleManager implements IModuleManager {

  @PersistenceContext(unitName = "NeptuneRealm")
  EntityManager entityManager;

  public List<Module> getModules() {
    Query query = entityManager.createNamedQuery("Module.FindAllOrderByDisplayName");
    return query.getResultList();
  }

  public Module getModule(Long moduleId) {
    // Returns null when no row has this id.
    return entityManager.find(Module.class, moduleId);
  }

  /**
   * Unlike the lookup in AuthorizationService, a null name is not guarded and goes straight into
   * the query parameter.
   */
  public Module getModule(String name) {
    Module match = null;
    Query query = entityManager.createNamedQuery("Module.FindByName");
    query.setParameter("name", name);
    try {
      match = (Module) query.getSingleResult();
    } catch (NoResultException nre) {
      match = null;
    }
    return match;
  }
}
