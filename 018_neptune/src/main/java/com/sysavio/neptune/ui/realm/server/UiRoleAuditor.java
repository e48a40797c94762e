/*
 * Records role changes for the audit trail as JSON. Each tracked field of the new role is compared
 * with the old one; when the old role is null, every field counts as changed. The result is
 * {"Role":{...changed fields}}, or null when nothing differs. One shared instance is reached
 * through getInstance.
 */
package com.sysavio.neptune.ui.realm.server;

import com.ericsson.neptune.security.audit.AbstractAuditor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sysavio.neptune.ui.realm.client.tab.role.UiRole;

public class UiRoleAuditor extends AbstractAuditor<UiRole>
{
    /**
     * Created through getInstance when the class is initialised, so the lazy branch there only
     * runs if this field is still null.
     */
    private static UiRoleAuditor instance = getInstance( );
    
    protected UiRoleAuditor( )
    {
        
    }
    
    public static UiRoleAuditor getInstance( )
    {
        if ( instance == null )
        {
            instance = new UiRoleAuditor();
        }
        return instance;
    }
    
    @Override
    public String auditEntity( UiRole oldRole, UiRole newRole )
    {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode jsonNode = mapper.createObjectNode();
        ObjectNode changeNode = mapper.createObjectNode();
        
        //If new role (oldRole == null), add all fields as new value
        boolean isCreated=oldRole ==null;
        
        //name, description, user count, administrator role, permissions
        if ( isCreated|| hasStringValueChanged(newRole.getName(),oldRole.getName()))
        {
            changeNode.put("name", newRole.getName());
        }
        if ( isCreated|| hasStringValueChanged(newRole.getDescription(),oldRole.getDescription()))
        {
            changeNode.put("description", newRole.getDescription());
        }
        if (isCreated||hasIntegerValueChanged(newRole.getUserCount(),oldRole.getUserCount()))
        {
            changeNode.put("userCount", newRole.getUserCount());
        }
        
        // XOR is true only when the two flags differ, and the value is written as the string
        // "true" or "false".
        if(isCreated ||(newRole.isAdministratorRole()^oldRole.isAdministratorRole()))
        {
            changeNode.put("adminUser", String.valueOf(newRole.isAdministratorRole()));
        }
        // Sets count as equal when they have the same size and the new set contains all old ids.
        // So old [1,2] and new [2,1] record nothing, while old [1,2] and new [1,3] write the full
        // new list [1,3].
        if (isCreated ||(!(newRole.getPermissionIds().size()==oldRole.getPermissionIds().size())|| !newRole.getPermissionIds().containsAll(oldRole.getPermissionIds())))
        {
            ArrayNode permissionNode=mapper.createArrayNode();
            for (Long permission:newRole.getPermissionIds())
            {
                permissionNode.add(permission);
            }
            changeNode.set("permissions", permissionNode);
        }
        
        // No entries means no change, and null is returned instead of an empty object.
        if ( changeNode.elements().hasNext() )
        {
            jsonNode.set(getEntityType(),  changeNode  );
            return jsonNode.toString();
        }
        return null;
    }
    

    protected String getEntityType()
    {
        return "Role";
    }
    
    @Override
    protected String getEntityName( UiRole entity )
    {
        // A missing id shows as -1, so an unsaved role "Operators" is named "Operators:-1".
        long id = entity.getId()==null?-1:entity.getId();
        return entity.getName()+":"+id;
    }
}
