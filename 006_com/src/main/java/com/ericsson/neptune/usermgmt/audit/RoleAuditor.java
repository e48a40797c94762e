/*
 * Produces the audit JSON for a Role by comparing the name, description and permissions of the old
 * and new role. It returns {"Role": {changed fields}}, or null when nothing differs. A null old
 * role marks creation, so all three fields are written. A fresh ObjectMapper is made on every
 * call.
 */
package com.ericsson.neptune.usermgmt.audit;

import com.ericsson.neptune.security.audit.AbstractAuditor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;

public class RoleAuditor extends AbstractAuditor<Role> {

    /**
     * The initializer runs getInstance while the field is still null, so the single instance is
     * created when the class loads.
     */
    private static RoleAuditor instance = getInstance();

    protected RoleAuditor() {

    }

    public static RoleAuditor getInstance() {
        if (instance == null) {
            instance = new RoleAuditor();
        }

        return instance;
    }

    @Override
    public String auditEntity(Role oldEntity, Role newEntity) {

        ObjectMapper mapper = new ObjectMapper();
        ObjectNode jsonNode = mapper.createObjectNode();
        ObjectNode changeNode = mapper.createObjectNode();

        boolean isCreated = (oldEntity == null);

        if (isCreated || hasStringValueChanged(newEntity.getName(), oldEntity.getName())) {
            changeNode.put("name", newEntity.getName());
        }

        if (isCreated || hasStringValueChanged(newEntity.getDescription(), oldEntity.getDescription())) {
            changeNode.put("description", newEntity.getDescription());
        }

        // Permissions count as changed unless both have the same size and the new one contains
        // every old permission. When changed, the whole new list is written with each entry formed
        // as module name plus "_" plus permission name, so module "users" and permission "read"
        // give "users_read".
        if (isCreated || !(newEntity.getPermissions().size() == oldEntity.getPermissions().size()
                && newEntity.getPermissions().containsAll(oldEntity.getPermissions()))) {

            ArrayNode permissionNode = mapper.createArrayNode();
            for (Permission permission : newEntity.getPermissions()) {
                permissionNode.add(permission.getModule().getName() + "_" + permission.getName());
            }

            changeNode.set("permissions", permissionNode);
        }

        if (changeNode.elements().hasNext()) {
            jsonNode.set(getEntityType(), changeNode);
            return jsonNode.toString();
        }

        return null;
    }

    @Override
    protected String getEntityType() {
        return "Role";
    }

    @Override
    protected String getEntityName(Role entity) {
        // A role without an id yields -1, so a new role "ops" is named "ops:-1".
        long id = entity.getId() == null ? -1 : entity.getId();
        return entity.getName() + ":" + id;
    }

}
