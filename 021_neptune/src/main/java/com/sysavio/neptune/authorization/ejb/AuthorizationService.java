/*
 * Answers authorization questions for the current EJB caller by turning module and permission
 * names into container role names and asking the session context whether the caller holds each
 * role. The checks that list things load every persisted Module through a named query and walk
 * each module's permissions. They copy only the permissions the caller holds into detached
 * BasicPermission and BasicModule objects. All role names come from the injected generator, so
 * they must match the roles the "cms" security domain assigns to callers.
 */
package com.sysavio.neptune.authorization.ejb;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.authorization.service.internal.IEJB3RoleGenerator;
import com.sysavio.neptune.realm.persist.Module;
import com.sysavio.neptune.realm.persist.Permission;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.jboss.ejb3.annotation.SecurityDomain;

@Stateless
@SecurityDomain("cms")
public class AuthorizationService implements IAuthorizationService {

  /**
   * Bound to the "NeptuneRealm" persistence unit and used only by getAllModules and getModule,
   * both through named queries.
   */
  @PersistenceContext(unitName = "NeptuneRealm")
  protected EntityManager entityManager;

  /**
   * Every module and permission check goes through this generator, so its naming scheme decides
   * which container roles are tested.
   */
  @EJB
  protected IEJB3RoleGenerator roleGenerator;

  /**
   * Supplies both the caller principal and role membership for the current invocation.
   */
  @Resource
  protected SessionContext sessionContext;

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.sysavio.neptune.authorization.service.IAuthorizationService#getUserName
   * ()
   */
  @Override
  public String getUserName() {
    Principal principal = getCallerPrincipal();
    // Yields null rather than failing when the container reports no principal.
    return principal != null ? principal.getName() : null;
  }

  public boolean isAuthorized(String role) {
    // A null role is treated as not held and is never passed to isCallerInRole.
    if (role == null) {
      return false;
    }
    return sessionContext.isCallerInRole(role);
  }

  public boolean isAuthorized(String moduleName, String permissionName) {
    // With the generator shown, ("Billing", "Read") becomes "Billing_Read", and a null name raises
    // IllegalArgumentException before any role check.
    String role = roleGenerator.generateRole(moduleName, permissionName);
    return isAuthorized(role);
  }

  public boolean isAuthorized(IPermission permission) {
    String role = roleGenerator.generateRole(permission);
    return isAuthorized(role);
  }

  @TransactionAttribute
  public Set<String> getAuthorizedRoles() {
    // A HashSet, so a role reached through more than one permission appears once.
    Set<String> roles = new HashSet<String>();
    List<Module> persistedModules = getAllModules();
    for (Module persistedModule : persistedModules) {
      for (Permission persistedPermission : persistedModule.getPermissions()) {
        // The module name is read from the permission's own module, not from the outer loop
        // variable.
        String moduleName = persistedPermission.getModule().getName();
        String permissionName = persistedPermission.getName();
        String role = roleGenerator.generateRole(moduleName, permissionName);
        if (isAuthorized(role)) {
          roles.add(role);
        }
      }
    }
    return roles;
  }

  @TransactionAttribute
  public Set<IPermission> getAuthorizedPermissions() {
    // Permissions from every module are flattened into one set, and each keeps its module name.
    Set<IPermission> permissions = new HashSet<IPermission>();
    List<Module> persistedModules = getAllModules();
    for (Module persistedModule : persistedModules) {
      addAuthorizedPermissions(persistedModule.getPermissions(), permissions);
    }

    return permissions;
  }

  @TransactionAttribute
  public Set<IModule> getAuthorizedPermissionsByModule() {
    Set<IModule> modules = new HashSet<IModule>();
    List<Module> persistedModules = getAllModules();
    for (Module persistedModule : persistedModules) {
      List<IPermission> authorizedPermissions = new ArrayList<IPermission>();
      addAuthorizedPermissions(persistedModule.getPermissions(), authorizedPermissions);
      // Modules in which the caller holds no permission are left out, so a caller with no roles
      // gets an empty set.
      if (authorizedPermissions.size() > 0) {
        IModule module = buildModule(persistedModule, authorizedPermissions);
        modules.add(module);
      }
    }
    return modules;
  }

  @TransactionAttribute
  public IModule getAuthorizedPermissionsByModule(String moduleName) {
    IModule module = null;
    Module persistedModule = getModule(moduleName);
    if (persistedModule == null) {
      // A null result covers three cases that callers cannot tell apart: a null name, an unknown
      // module, or a module in which the caller holds nothing.
      return null;
    }
    List<IPermission> authorizedPermissions = new ArrayList<IPermission>();
    addAuthorizedPermissions(persistedModule.getPermissions(), authorizedPermissions);
    if (authorizedPermissions.size() > 0) {
      module = buildModule(persistedModule, authorizedPermissions);
    }
    return module;
  }

  /**
   * Appends to the collection the caller supplies, so the same walk fills either a Set or a List.
   */
  private void addAuthorizedPermissions(Collection<Permission> permissions,
      Collection<IPermission> authorizedPermissions) {
    for (Permission permission : permissions) {
      String moduleName = permission.getModule().getName();
      String permissionName = permission.getName();
      if (isAuthorized(moduleName, permissionName)) {
        IPermission authorizedPermission = buildPermission(permission);
        authorizedPermissions.add(authorizedPermission);
      }
    }
  }

  private IModule buildModule(Module persistedModule, List<IPermission> authorizedPermissions) {
    BasicModule module = new BasicModule();
    module.setName(persistedModule.getName());
    module.setDisplayName(persistedModule.getDisplayName());
    // The list is stored as given, so the module holds the caller's list instance.
    module.setPermissions(authorizedPermissions);
    return module;
  }

  private IPermission buildPermission(Permission persistedPermission) {
    BasicPermission permission = new BasicPermission();
    permission.setName(persistedPermission.getName());
    permission.setDisplayName(persistedPermission.getDisplayName());
    // The module name comes from the persisted relation, which lets a later check rebuild the same
    // role through generateRole(IPermission).
    permission.setModuleName(persistedPermission.getModule().getName());
    return permission;
  }

  private List<Module> getAllModules() {
    Query query = entityManager.createNamedQuery("Module.FindAll");
    // Returns the provider's untyped result list, cast to Module by the loops that read it.
    return query.getResultList();
  }

  private Module getModule(String moduleName) {
    Module result = null;
    // A null name short-circuits without running a query.
    if (moduleName == null) {
      return result;
    }
    Query query = entityManager.createNamedQuery("Module.FindByName");
    query.setParameter("name", moduleName);
    try {
      result = (Module) query.getSingleResult();
    } catch (NoResultException nre) {
      result = null;
    }
    return result;
  }

  /**
   * 
   * @return Principal
   */
  private Principal getCallerPrincipal() {
    return sessionContext.getCallerPrincipal();
  }
}
