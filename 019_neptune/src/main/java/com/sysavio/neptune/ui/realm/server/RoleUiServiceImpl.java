/*
 * Serves the role management screen by converting between stored roles, modules and permissions
 * and their client-side counterparts. Each role operation first checks a named permission, then
 * delegates storage to a role manager or module manager. Those managers, and a JAAS service, are
 * looked up by name in the constructor. Deletes and saves write an audit record of the before and
 * after role against the current request, and saves also ask the JAAS service to flush its cache.
 * Role lookups by key reject keys that are missing or marked hidden.
 */
package com.sysavio.neptune.ui.realm.server;

import com.ericsson.neptune.jaas.IJBossJAASService;
import com.ericsson.neptune.security.audit.AbstractAuditManager;
import com.ericsson.neptune.usermgmt.audit.RoleAuditor;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.authorization.service.IModuleManager;
import com.sysavio.neptune.realm.persist.Module;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.RoleKey;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.rolemgmt.service.IRoleManager;
import com.sysavio.neptune.server.dispatcher.NeptuneRemoteServiceDispatcher;
import com.sysavio.neptune.ui.realm.client.tab.role.RoleDeletionException;
import com.sysavio.neptune.ui.realm.client.tab.role.RoleUiService;
import com.sysavio.neptune.ui.realm.client.tab.role.UiModule;
import com.sysavio.neptune.ui.realm.client.tab.role.UiPermission;
import com.sysavio.neptune.ui.realm.client.tab.role.UiRole;
import com.sysavio.neptune.ui.realm.client.tab.role.UiRoleKey;
import com.sysavio.neptune.ui.realm.client.tab.role.UiRoleList;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class RoleUiServiceImpl implements RoleUiService, NeptuneRemoteService {
	private static Logger logger = Logger.getLogger(RoleUiServiceImpl.class);
	/**
	 * Role manager used for every role read and write, and for the list of administrator role
	 * keys.
	 */
	private final IRoleManager inner;
	private final IModuleManager moduleService;
	private final IJBossJAASService jaasService;
	/**
	 * Writes the audit records that the auditor builds from a role's before and after states.
	 */
	private final AbstractAuditManager manager;
	private final RoleAuditor auditor;
	
	/**
	 * Only the audit helpers come from singletons; the three managers are fetched by lookup name,
	 * so each new instance repeats those lookups.
	 */
	public RoleUiServiceImpl() {
		super();
		inner = (IRoleManager) InjectionUtil.injectInstance("cms/RoleManager/local", IRoleManager.class);
		moduleService = (IModuleManager) InjectionUtil.injectInstance("cms/ModuleManager/local", IModuleManager.class);
		jaasService = (IJBossJAASService) InjectionUtil.injectInstance("cms/JBossJAASService/local", IJBossJAASService.class);
		manager = AbstractAuditManager.getInstance();
		auditor = RoleAuditor.getInstance();
	}
	
	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	@Override
	public String getRelativePath() {
		// Relative path returned for this service; the client must call the same path.
		return "service/realm/roleService";
	}
	
	@Override
	@Transactional
	public void deleteRoles(List<UiRoleKey> ids) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("RoleManagement_Delete");
		try {
			for (UiRoleKey id : ids) {
				// The role is loaded before deletion so the audit record can still describe it;
				// auditing with a null after-state records a removal. Deletion stops at the first
				// failing key, leaving the rest of the list unprocessed.
				Role role = getRoleInDB(id);
				inner.deleteRole(new RoleKey(id.getId()));
				manager.logAudit(auditor.audit(role, null), NeptuneRemoteServiceDispatcher.getRequest());
			}
		} catch (ValidationException e) {
			StringBuffer sb = new StringBuffer("Cannot delete role(s) because of the following reason(s):\n");
			for (String message : e.getValidationMessages()) {
				sb.append(message).append("\n");
			}
			throw new RoleDeletionException(sb.toString());
		} catch (RuntimeException e) {	// account for object not found etc
			// Other runtime failures, such as a missing object, reach the client only as their
			// localized message.
			throw new RoleDeletionException(e.getLocalizedMessage());
		}
	}

	@Override
	@Transactional
	public UiRoleList listRoles(int startIndex, int pageSize, String sortByProperty, boolean isAscending) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("RoleManagement_View");
		List<UiRole> uRoles = new ArrayList<UiRole>();
		SearchMetadata.SortOrder order = isAscending ? SearchMetadata.SortOrder.Ascending : SearchMetadata.SortOrder.Descending;
		SearchMetadata criteria = new SearchMetadata(startIndex, pageSize, sortByProperty, order);
		// The result holds one page of records plus a total count, which the client needs to page
		// through all roles.
		SearchResult result = inner.getRoles(criteria);
		for (Role bRole : (List<Role>) result.getRecords()) {
			uRoles.add(createUiRole(bRole));
		}
		UiRoleList roleList = new UiRoleList(uRoles, result.getCount());
		return roleList;
	}

	@Override
	@Transactional
	public UiRole getRole(UiRoleKey key) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("RoleManagement_View");
		Role bRole = getRoleInDB(key);
		return createUiRole(bRole);
	}
	
	/**
	 * Returns the stored role for the key, or throws when none exists or the role is hidden, so
	 * system-only roles never reach the client.
	 */
	private Role getRoleInDB(UiRoleKey key) throws NeptuneException {
		Role bRole = inner.getRole(new RoleKey(key.getId()));
		if (bRole == null) {
			throw new NeptuneException("Invalid RoleKey " + key.getId());
		}
		if (bRole.isHidden()) {
			throw new NeptuneException("RoleKey " + key.getId() + " is for system-use only.");
		}
		return bRole;
	}
	
	/**
	 * Keeps the before-state for the audit in separate objects from the loaded role that the later
	 * update works with.
	 */
	private Role getRoleInDBCopy(UiRoleKey key) throws NeptuneException {
		Role bRole = getRoleInDB(key);
		return copyRole(bRole);
	}

	/**
	 * Copies only id, name and description, plus each permission's id and name with its module's
	 * id and name; other fields such as the user count are left unset.
	 */
	private Role copyRole(Role role) {
		Role r = new Role();
		r.setId(role.getId());
		r.setName(role.getName());
		r.setDescription(role.getDescription());
		Set<Permission> permissions = new HashSet<Permission>(role.getPermissions().size());
		for (Permission permission : role.getPermissions()) {
			Permission p = new Permission();
			p.setId(permission.getId());
			p.setName(permission.getName());
			Module m = new Module();
			m.setId(permission.getModule().getId());
			m.setName(permission.getModule().getName());
			p.setModule(m);
			permissions.add(p);
		}
		r.setPermissions(permissions);	
		return r;
	}
	
	@Override
	@Transactional
	public List<UiModule> getModules() {
		List<UiModule> uModules = new ArrayList<UiModule>();
		List<Module> bModules = moduleService.getModules();
		for (Module bModule : bModules) {
			uModules.add(createUiModule(bModule));
		}
		return uModules;
	}
	
	@Override
	@Transactional
	public UiRole save(UiRole uRole) throws NeptuneException {
		// A key with an assigned value marks an edit and needs the modify permission; otherwise
		// the create permission is needed. For an edit, the stored role is checked and copied
		// before any change.
		boolean hasKey = uRole.getKey() != null && uRole.getKey().isValueAssigned();
		String permission = hasKey ? "RoleManagement_Modify" : "RoleManagement_Create";
		NeptuneAuthorizationManager.isAuthorized(permission);
		Role oldRole = (hasKey ? getRoleInDBCopy(uRole.getKey()) : null);
		Role bRole = createRole(uRole);

		try {
			// Create versus update is decided from the key of the role built from the client data,
			// which carries the client's id.
			if (!bRole.getRoleKey().isAssigned()) {	// new role
				bRole = inner.createRole(bRole);
			} else {
				bRole = inner.updateRole(bRole);
			}
		} catch (ValidationException ve) {
			// Server validation messages are turned into the client-side ValidationException, with
			// the messages unchanged. The role manager's messages are not localized, and the screen
			// shows the localized ones, so they serve as both.
			throw new com.sysavio.neptune.widgettoolkit.client.application.ValidationException(ve.getValidationMessages(),
					ve.getValidationMessages());
		}

		// For a new role the old state is null, so the audit records a creation.
		manager.logAudit(auditor.audit(oldRole, bRole), NeptuneRemoteServiceDispatcher.getRequest());

		// A failed cache flush is only logged; the role is already saved and the call still
		// returns it.
		try {
			jaasService.notifyFlushCache();
		} catch (Exception e) {	// do not care
			logger.warn("Cannot publish user role update message", e);
		}
		return createUiRole(bRole);
	}
	
	/**
	 * Permissions are reduced to their ids for the client. The administrator flag asks the role
	 * manager for its administrator keys, so listing a page of roles makes that call once per
	 * role.
	 */
	private UiRole createUiRole(Role bRole) {
		UiRole uRole = new UiRole();
		uRole.setId(bRole.getId());
		uRole.setName(bRole.getName());
		uRole.setDescription(bRole.getDescription());
		uRole.setUserCount(bRole.getUserCount());
		uRole.setAdministratorRole(isAdministratorRole(bRole));
		Collection<Long> permissionIds = new ArrayList<Long>(bRole.getPermissions().size());
		for (Permission bPermission : bRole.getPermissions()) {
			permissionIds.add(bPermission.getId());
		}
		uRole.setPermissionIds(permissionIds);
		return uRole;
	}
	
	private boolean isAdministratorRole(Role role) {
		return inner.getAdministratorRoleKeys().contains(role.getRoleKey());
	}
	
	/**
	 * Unlike the role conversion, this keeps each permission's display name and order so the
	 * client can lay out the module's permissions.
	 */
	private UiModule createUiModule(Module bModule) {
		UiModule uModule = new UiModule();
		uModule.setId(bModule.getId());
		uModule.setName(bModule.getName());
		uModule.setDisplayName(bModule.getDisplayName());
		List<UiPermission> uPermissions = new ArrayList<UiPermission>();
		for (Permission bPermission : bModule.getPermissions()) {
			UiPermission uPermission = new UiPermission();
			uPermission.setId(bPermission.getId());
			uPermission.setName(bPermission.getName());
			uPermission.setDisplayName(bPermission.getDisplayName());
			uPermission.setOrder(bPermission.getOrder());
			uPermissions.add(uPermission);
		}
		uModule.setPermissions(uPermissions);
		return uModule;
	}
	
	/**
	 * Permissions carry only their ids; names and modules are left unset for the role manager to
	 * work from.
	 */
	private Role createRole(UiRole uRole) {
		Role bRole = new Role();
		bRole.setId(uRole.getId());
		bRole.setName(uRole.getName());
		bRole.setDescription(uRole.getDescription());
		Set<Permission> bPermissions = new HashSet<Permission>();
		for (Long permissionId : uRole.getPermissionIds()) {
			Permission bPermission = new Permission();
			bPermission.setId(permissionId);
			bPermissions.add(bPermission);
		}
		bRole.setPermissions(bPermissions);
		return bRole;
	}
}
