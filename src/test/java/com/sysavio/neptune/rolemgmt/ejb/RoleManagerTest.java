/*
 * Calls the role manager directly on a started server to check two refusals: a blank role name,
 * and any update of the Administrator role. Each refusal is a ValidationException whose whole
 * message list is compared.
 */
package com.sysavio.neptune.rolemgmt.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.rolemgmt.service.IRoleManager;
import com.sysavio.neptune.test.NeptuneTestServer;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.ValidationException;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The rules of the role manager under the Roles screen that the screen itself does not reach.
 */
class RoleManagerTest {

    @Test
    void aRoleNeedsANameAndTheAdministratorRoleCannotChange() throws Exception {
        NeptuneTestServer.start();
        IRoleManager roles = InjectionUtil.injectInstance("cms/RoleManager/local", IRoleManager.class);

        // A name made of one space counts as missing.
        assertEquals(Arrays.asList("Name is required."), assertThrows(ValidationException.class,
                () -> roles.createRole(new Role(" ", "no name"))).getValidationMessages());

        Role administrator = new Role("Administrator", "changed");
        // Uses the stored id so that updateRole aims at the existing Administrator row; changing
        // only the description is enough to be refused.
        administrator.setId(roles.getRole("Administrator").getId());
        assertEquals(Arrays.asList("Role is read-only."), assertThrows(ValidationException.class,
                () -> roles.updateRole(administrator)).getValidationMessages());
    }
}
