/*
 * Records user changes for the audit trail as JSON. Each tracked field of the new user is compared
 * with the old one, and a null old user marks a creation in which every field is written. Output
 * has the form {"User":{"phone":"555","active":"true"}}, or null when no field changed. A single
 * instance is shared through getInstance.
 */
package com.sysavio.neptune.ui.realm.server;

import com.ericsson.neptune.security.audit.AbstractAuditor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sysavio.neptune.ui.realm.client.tab.role.UiRole;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUser;

public class UserAuditor extends AbstractAuditor<UiUser>{
    /**
     * Set during class initialisation by calling getInstance, which creates the instance because
     * the field is still null at that point.
     */
    private static UserAuditor instance = getInstance( );
    
    protected UserAuditor( )
    {
        
    }
    
    public static UserAuditor getInstance( )
    {
        if ( instance == null )
        {
            instance = new UserAuditor();
        }
        return instance;
    }
    @Override
    protected String auditEntity( UiUser oldEntity, UiUser newEntity )
    {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode jsonNode = mapper.createObjectNode();
        ObjectNode changeNode = mapper.createObjectNode();
        
        //If new user (oldEntity == null), add all fields as new value
        boolean isCreated=oldEntity ==null;
        
        //password, active, firstname, lastname, email, phone, extension, employee id, department, location, change password, Admin User, externally authenticated, roles 
        if ( isCreated||newEntity.getPassword()!=null)
        {
            changeNode.put("password", "changed");
        }
        // XOR is true only when the two flags differ. Booleans are stored as the strings "true" or
        // "false", here and in the flag checks below.
        if ( isCreated||newEntity.isActive()^ oldEntity.isActive() )
        {
            changeNode.put("active", String.valueOf(newEntity.isActive()));
        }
        
        if ( isCreated|| hasStringValueChanged(oldEntity.getFirstName(),newEntity.getFirstName()))
        {
            changeNode.put("firstName", newEntity.getFirstName());
        }
        if ( isCreated|| hasStringValueChanged(oldEntity.getLastName(),newEntity.getLastName()))
        {
            changeNode.put("lastName", newEntity.getLastName());
        }
        if ( isCreated|| hasStringValueChanged(oldEntity.getEmail(),newEntity.getEmail()))
        {
            changeNode.put("email", newEntity.getEmail());
        }
        if ( isCreated|| hasStringValueChanged(oldEntity.getPhone(),newEntity.getPhone()))
        {
            changeNode.put("phone", newEntity.getPhone());
        }
        if ( isCreated|| hasStringValueChanged(oldEntity.getExtension(),newEntity.getExtension()))
        {
            changeNode.put("extension", newEntity.getExtension());
        }
        if ( isCreated|| hasStringValueChanged(oldEntity.getEmployeeId(),newEntity.getEmployeeId()))
        {
            changeNode.put("employeeId", newEntity.getEmployeeId());
        }
        if ( isCreated|| hasStringValueChanged(oldEntity.getDepartment(),newEntity.getDepartment()))
        {
            changeNode.put("department", newEntity.getDepartment());
        }
        if ( isCreated|| hasStringValueChanged(oldEntity.getLocation(),newEntity.getLocation()))
        {
            changeNode.put("location", newEntity.getLocation());
        }
        if (isCreated|| (newEntity.isChangePassword()^oldEntity.isChangePassword()))
        {
            changeNode.put("changePassword", String.valueOf(newEntity.isChangePassword()));
        }
        if (isCreated|| (newEntity.isAdminUser()^oldEntity.isAdminUser()))
        {
            changeNode.put("adminUser", String.valueOf(newEntity.isAdminUser()));
        }
        if (isCreated|| (newEntity.isExternallyAuthenticated()^oldEntity.isExternallyAuthenticated()))
        {
            changeNode.put("externallyAuthenticated", String.valueOf(newEntity.isExternallyAuthenticated()));
        }
        // Roles are matched with equals on the role objects by size and containment, but they are
        // logged by name. So swapping two roles records nothing, while replacing one writes the
        // names of all the new roles.
        if (isCreated||(!(newEntity.getRoles().size()==oldEntity.getRoles().size())||!newEntity.getRoles().containsAll(oldEntity.getRoles())))
        {
            ArrayNode roleNode=mapper.createArrayNode();
            for (UiRole role:newEntity.getRoles())
            {
                roleNode.add(role.getName());
            }
            changeNode.set("roles", roleNode);
        }
        
        // When no field differs, null is returned instead of an empty object.
        if ( changeNode.elements().hasNext() )
        {
            jsonNode.set(getEntityType(),  changeNode  );
            return jsonNode.toString();
        }
        return null;
    }

    protected String getEntityType()
    {
        return "User";
    }

    @Override
    protected String getEntityName( UiUser entity )
    {
        // A missing id appears as -1, so an unsaved user "jdoe" is named "jdoe:-1".
        long id = entity.getId()==null?-1:entity.getId();
        return entity.getUserName()+":"+id;
    }

}
