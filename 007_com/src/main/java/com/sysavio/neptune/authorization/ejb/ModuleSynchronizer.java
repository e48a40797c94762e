/*
 * Reconciles the module and permission records stored through JPA with the modules that module
 * providers declare at runtime. Each synchronize call groups provider modules by name, drops names
 * that are duplicated, malformed or lack valid permissions, loads the stored modules for the same
 * scope, then creates, updates or deletes stored modules and their permissions so both sides
 * match. Deleting a permission first strips it from every role that holds it. Two further methods
 * grant all permissions to the administrator and service roles named in the realm configuration,
 * through the role manager.
 */
package com.sysavio.neptune.authorization.ejb;

import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IInternalModuleSynchronizer;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.authorization.service.IModuleSynchronizer;
import com.sysavio.neptune.realm.conf.IRealmConfigurationService;
import com.sysavio.neptune.realm.persist.Module;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.rolemgmt.service.IRoleManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.regex.Pattern;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@Stateless
public class ModuleSynchronizer implements IInternalModuleSynchronizer, IModuleSynchronizer {
    private static final Logger logger = Logger.getLogger(ModuleSynchronizer.class);
    /**
     * matches() requires the whole string to be one or more ASCII letters or digits, so "Billing2"
     * passes while "billing-v2", "my module" and the empty string fail.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("\\p{Alnum}+");
    /**
     * Ends each line of the synchronization error report.
     */
    private static final String NEW_LINE = System.getProperty("line.separator");
    @PersistenceContext(unitName = "NeptuneRealm")
    private EntityManager entityManager;
    @EJB
    private IRealmConfigurationService realmConfiguration;
    @EJB
    private IRoleManager roleManager;

    /**
     * Covers modules from every provider found by ServiceLoader, compared with the stored modules
     * returned by "Module.FindAllInternal". REQUIRES_NEW gives the work its own transaction, which
     * commits or rolls back apart from any caller's transaction. A provider module discarded as
     * invalid is absent from applicationModules, so its stored copy is handled as a deletion in
     * the second loop.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void synchronize() {
        Map<String, List<ComponentModule>> moduleMap =
                buildComponentModuleMap();
        Map<String, IModule> applicationModules =
                getComponentModules(moduleMap);
        Map<String, Module> persistedModules =
                getPersistedModules(null);

        for (String moduleName : applicationModules.keySet()) {
            IModule applicationModule = applicationModules.get(moduleName);
            Module persistedModule = persistedModules.get(moduleName);
            // A null persistedModule means the module is new and will be created.
            synchronizeModule(null, applicationModule, persistedModule);
        }

        // Second pass: stored modules no provider supplies any more are deleted, with their
        // permissions.
        for (String moduleName : persistedModules.keySet()) {
            if (!applicationModules.containsKey(moduleName)) {
                Module persistedModule = persistedModules.get(moduleName);
                synchronizeModule(null, null, persistedModule);
            }
        }
    }

    /**
     * Same reconciliation scoped to one component: only the given provider's modules are read,
     * only stored modules matching componentId are compared, and componentId is written onto every
     * module created or updated. With no transaction attribute it runs under the container default
     * for a stateless bean (REQUIRED), joining the caller's transaction.
     */
    @Override
    public void synchronize(Long componentId, IModuleProvider moduleProvider) {
        Map<String, List<ComponentModule>> moduleMap =
                buildComponentModuleMap(moduleProvider);
        Map<String, IModule> applicationModules =
                getComponentModules(moduleMap);
        Map<String, Module> persistedModules =
                getPersistedModules(componentId);

        for (String moduleName : applicationModules.keySet()) {
            IModule applicationModule = applicationModules.get(moduleName);
            Module persistedModule = persistedModules.get(moduleName);
            synchronizeModule(componentId, applicationModule, persistedModule);
        }

        for (String moduleName : persistedModules.keySet()) {
            if (!applicationModules.containsKey(moduleName)) {
                Module persistedModule = persistedModules.get(moduleName);
                synchronizeModule(componentId, null, persistedModule);
            }
        }
    }

    /**
     * A null or empty role list throws before any role is touched. Roles are processed in list
     * order and the first failure is rethrown as IllegalStateException, stopping the loop; roles
     * already handled keep their assignments unless the enclosing transaction rolls back.
     */
    @Override
    public void updateAdministratorRoles() {
        List<String> roleNames = realmConfiguration.getAdministratorRoleNames();
        if(roleNames == null || roleNames.isEmpty())
           throw new IllegalArgumentException("Cannot find valid adminstrator role definition in conf file.");
        for(String roleName: roleNames) {
            logger.debug("Assigning all permissions to the administrator role: " + roleName);
            try {
                roleManager.assignAllPermissions(roleName);
            } catch (Exception e) {
                String msg = "Failed to update administrator role[" + roleName + "] with all permissions, error: " + e.getLocalizedMessage();
                throw new IllegalStateException(msg, e);
            }
        }
    }

    @Override
    public void updateServicesUserRoles() {
        String roleName = realmConfiguration.getServicesRoleName();
        // isBlank rejects null, empty and whitespace-only names.
        if(StringUtils.isBlank(roleName))
            throw new IllegalStateException("Cannot find service account role definition in conf file");
        logger.debug("Assigning all permissions to the service user role: " + roleName);
        try {
            roleManager.assignAllPermissions(roleName);
        } catch (Exception e) {
            String msg = "Failed to assigin  services role[" + roleName + "] with all permissions. ";
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Handles three cases: both absent (no-op), only the stored module present (delete it), or the
     * provider module present (create or update the stored one).
     */
    private void synchronizeModule(
            Long componentId,
            IModule componentModule,
            Module persistedModule) {
        if (componentModule == null &&
                persistedModule == null) {
            //nothing to do
            return;
        }

        // The provider no longer supplies this module, so its permissions are detached from roles
        // and the module before the module entity is removed.
        if (componentModule == null) {
            for (Permission persistedPermission
                    : persistedModule.getPermissions()) {
                deletePermission(persistedPermission);
            }
            entityManager.remove(persistedModule);
        } else {
            if (persistedModule == null) {
                persistedModule = new Module();
            }
            persistedModule.setName(componentModule.getName());
            persistedModule.setDisplayName(componentModule.getDisplayName());
            // Overwrites any earlier owner; the full synchronize passes null here.
            persistedModule.setComponentId(componentId);
            // Only a new entity without an id needs persisting; an entity loaded by the query is
            // already managed and its changes are flushed with the transaction.
            if (persistedModule.getId() == null) {
                entityManager.persist(persistedModule);
            }
            Map<String, IPermission> modulePermissions =
                    getPermissions(componentModule);
            Map<String, Permission> persistedPermissions =
                    getPermissions(persistedModule);
            // Permissions the provider dropped are deleted, which also unlinks them from roles.
            for (String permissionName : persistedPermissions.keySet()) {
                if (!modulePermissions.containsKey(permissionName)) {
                    deletePermission(persistedPermissions.get(permissionName));
                }
            }

            // Clears the collection and re-adds the provider's permissions, reusing stored
            // Permission entities by name so their ids and role links survive. Example: stored
            // {read, write}, provider {read, admin}: write is deleted, read is reused, admin is
            // created, and the module ends holding {read, admin}.
            persistedModule.removeAllPermissions();

            for (IPermission permission
                    : componentModule.getPermissions()) {
                Permission persistedPermission =
                        persistedPermissions.get(permission.getName());
                persistPermission(persistedModule, permission, persistedPermission);
            }
        }
    }

    /**
     * Keyed by permission name; if two permissions share a name the later one replaces the
     * earlier.
     */
    private Map<String, IPermission> getPermissions(
            IModule module) {
        Map<String, IPermission> permissionMap = new HashMap<String, IPermission>();
        for (IPermission permission : module.getPermissions()) {
            permissionMap.put(permission.getName(), permission);
        }
        return permissionMap;
    }

    private Map<String, Permission> getPermissions(
            Module module) {
        Map<String, Permission> permissionMap = new HashMap<String, Permission>();
        for (Permission permission : module.getPermissions()) {
            permissionMap.put(permission.getName(), permission);
        }
        return permissionMap;
    }

    /**
     * Copies name and display name onto the stored permission, or onto a new one when no stored
     * permission has that name, and attaches it to the parent module.
     */
    private void persistPermission(
            Module parent,
            IPermission modulePermission,
            Permission persistedPermission) {
        if (persistedPermission == null) {
            persistedPermission = new Permission();
        }
        persistedPermission.setName(modulePermission.getName());
        persistedPermission.setDisplayName(modulePermission.getDisplayName());
        parent.addPermission(persistedPermission);
    }

    /**
     * Finds every role referencing the permission's id through "Role.FindByPermissionId", removes
     * the permission from each role's collection, then detaches it from its owning module.
     */
    private void deletePermission(
            Permission permission) {
        Query query =
                entityManager.createNamedQuery(
                "Role.FindByPermissionId");
        query.setParameter("permissionId", permission.getId());

        List roles = query.getResultList();
        for (Object roleObject : roles) {
            ((Role) roleObject).getPermissions().remove(permission);
        }

        permission.getModule().removePermission(permission);
    }

    /**
     * A null componentId selects "Module.FindAllInternal"; otherwise only modules with that
     * component id are loaded. Results are keyed by module name, and a null result list yields an
     * empty map.
     */
    private Map<String, Module> getPersistedModules(
            Long componentId) {
        Map<String, Module> moduleMap =
                new HashMap<String, Module>();
        
        Query query;
        if(null == componentId) {
            query = entityManager.createNamedQuery(
                "Module.FindAllInternal");
        } else {    
            query = entityManager.createNamedQuery(
            "Module.FindAllByComponentId");
            query.setParameter("componentId", componentId);
        }
        
        List modules = query.getResultList();
        if (modules != null) {
            for (Object moduleObject : modules) {
                Module module = (Module) moduleObject;
                moduleMap.put(module.getName(), module);
            }
        }
        return moduleMap;
    }

    /**
     * discardInvalidModules edits the passed map in place, so after it returns every remaining
     * list holds exactly one entry and get(0) is that module.
     */
    private Map<String, IModule> getComponentModules(
            Map<String, List<ComponentModule>> moduleMap) {
        discardInvalidModules(moduleMap);

        Map<String, IModule> validModuleMap =
                new HashMap<String, IModule>();
        for (String moduleName : moduleMap.keySet()) {
            List<ComponentModule> componentModules =
                    moduleMap.get(moduleName);
            //there is only one ComponentModule for the moduleName, since
            //all duplicates have been discarded
            validModuleMap.put(moduleName, componentModules.get(0).module);
        }

        return validModuleMap;
    }

    /**
     * ServiceLoader.load(Class) searches with the thread context class loader. Providers returning
     * null are skipped. Modules are grouped by name in lists rather than stored directly, so a
     * name supplied twice, by one provider or by several, stays visible for duplicate detection.
     */
    private Map<String, List<ComponentModule>> buildComponentModuleMap() {
        Map<String, List<ComponentModule>> moduleMap =
                new HashMap<String, List<ComponentModule>>();
        ServiceLoader<IModuleProvider> providerLoader =
                ServiceLoader.load(IModuleProvider.class);
        for (IModuleProvider moduleProvider : providerLoader) {
            Collection<IModule> providedModules =
                    moduleProvider.getModules();
            if (providedModules == null) {
                continue;
            }
            for (IModule module : providedModules) {
                String moduleName = module.getName();
                ComponentModule componentModule =
                        new ComponentModule(moduleProvider, module);
                List<ComponentModule> componentModules =
                        moduleMap.get(moduleName);
                if (componentModules == null) {
                    componentModules =
                            new ArrayList<ComponentModule>();
                    moduleMap.put(moduleName, componentModules);
                }
                componentModules.add(componentModule);
            }
        }

        return moduleMap;
    }
    
    /**
     * Single-provider version of the grouping; a name repeated inside this provider's collection
     * still produces a list of two or more and is discarded later.
     */
    private Map<String, List<ComponentModule>> buildComponentModuleMap(IModuleProvider moduleProvider) {
        Map<String, List<ComponentModule>> moduleMap = new HashMap<String, List<ComponentModule>>();
        
        Collection<IModule> providedModules =
                    moduleProvider.getModules();
        if (providedModules == null) {
            return moduleMap;
        }
        for (IModule module : providedModules) {
            String moduleName = module.getName();
            ComponentModule componentModule =
                    new ComponentModule(moduleProvider, module);
            List<ComponentModule> componentModules =
                    moduleMap.get(moduleName);
            if (componentModules == null) {
                componentModules =
                        new ArrayList<ComponentModule>();
                moduleMap.put(moduleName, componentModules);
            }
            componentModules.add(componentModule);
        }
        return moduleMap;
    }

    /**
     * A module name is discarded when it is supplied more than once, when it is null or not
     * alphanumeric, when the module has no permissions, or when any permission name is null or not
     * alphanumeric. All problems go into one report logged at error level, and names are removed
     * only after the loop, since removing keys while iterating keySet would fail.
     */
    private void discardInvalidModules(
            Map<String, List<ComponentModule>> moduleMap) {
        Set<String> invalidModuleNames = new HashSet<String>();
        StringBuilder errorReport = new StringBuilder();
        errorReport.append("Module synchronization error report: ");
        errorReport.append(NEW_LINE);
        for (String moduleName : moduleMap.keySet()) {
            List<ComponentModule> componentModules =
                    moduleMap.get(moduleName);
            // Duplicates are rejected outright, so their name and permissions are not checked.
            // Example: two providers both supplying "Billing" give a list of size 2, and the
            // report names both provider classes followed by "(2 duplicates)".
            if (componentModules.size() > 1) {
                invalidModuleNames.add(moduleName);
                errorReport.append("\tModule[name='").append(moduleName);
                errorReport.append("', providerImpl={");
                boolean first = true;
                for (ComponentModule componentModule : componentModules) {
                    if (first) {
                        first = false;
                    } else {
                        errorReport.append(", ");
                    }
                    errorReport.append(componentModule.moduleProvider.getClass().getName());
                }
                errorReport.append("}] does not have a unique name(");
                errorReport.append(componentModules.size());
                errorReport.append(" duplicates).");
                errorReport.append(NEW_LINE);
            } else {
                // HashMap accepts a null key, so a module with a null name reaches here and is
                // rejected.
                if (moduleName == null
                        || !NAME_PATTERN.matcher(moduleName).matches()) {
                    invalidModuleNames.add(moduleName);
                    errorReport.append("\t").append(componentModules.get(0));
                    errorReport.append(" does not have a valid name, ");
                    errorReport.append("the name must consist of 1 or more ");
                    errorReport.append("alphanumeric characters.");
                    errorReport.append(NEW_LINE);
                } else {
                    ComponentModule componentModule =
                            componentModules.get(0);
                    List<IPermission> permissions =
                            componentModule.module.getPermissions();
                    // A null permission list counts as zero permissions, so the module is
                    // discarded.
                    int permissionCount =
                            (permissions == null ? 0 : permissions.size());
                    if (permissionCount == 0) {
                        invalidModuleNames.add(moduleName);
                        errorReport.append("\t").append(componentModule);
                        errorReport.append(" does not have any permissions.");
                        errorReport.append(NEW_LINE);
                    } else {
                        // Every bad permission name gets its own report line; the set keeps the
                        // module name once however many are bad.
                        for (IPermission permission : permissions) {
                            String name = permission.getName();
                            if (name == null
                                    || !NAME_PATTERN.matcher(name).matches()) {
                                invalidModuleNames.add(moduleName);
                                errorReport.append("\t").append(componentModule);
                                errorReport.append(" contains a permission ");
                                errorReport.append("with invalid name: '");
                                errorReport.append(name).append("', ");
                                errorReport.append("the name must consist of 1 or more ");
                                errorReport.append("alphanumeric characters.");
                                errorReport.append(NEW_LINE);
                            }
                        }
                    }
                }
            }
        }
        // The report is logged only when something was discarded, so a clean run writes nothing at
        // error level.
        if (!invalidModuleNames.isEmpty()) {
            logger.error(errorReport.toString());
            for (String name : invalidModuleNames) {
                moduleMap.remove(name);
            }
        }
    }

    /**
     * Pairs a provided module with the provider that supplied it, so error reports can name the
     * provider class.
     */
    private class ComponentModule {
        private IModuleProvider moduleProvider;
        private IModule module;

        public ComponentModule(
                IModuleProvider moduleProvider,
                IModule module) {
            this.moduleProvider = moduleProvider;
            this.module = module;
        }

        /**
         * Produces the "Module[name='...', providerImpl=...]" text that starts each report line
         * about a single module.
         */
        @Override
        public String toString() {
            return "Module[name='" + module.getName() + "', providerImpl="
                    + moduleProvider.getClass().getName() + "]";
        }
    }
}
