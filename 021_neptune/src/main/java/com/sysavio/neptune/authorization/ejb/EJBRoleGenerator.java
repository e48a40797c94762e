/*
 * Builds a container role name by joining a module name and a permission name with an underscore,
 * and rejects null input with IllegalArgumentException. The IPermission overload delegates to the
 * string form.
 */
package com.sysavio.neptune.authorization.ejb;

import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.internal.IEJB3RoleGenerator;

import javax.ejb.Stateless;

@Stateless
public class EJBRoleGenerator implements IEJB3RoleGenerator {

  /*
   * (non-Javadoc)
   * 
   * @see com.sysavio.neptune.authorization.service.internal.IEJB3RoleGenerator#generateRole(java.lang.String,
   *      java.lang.String)
   */
  @Override
  public String generateRole(String moduleName, String permissionName) {

    if (moduleName == null || permissionName == null) {
      String msg = "The module name or permission name cannot be null.";
      throw new IllegalArgumentException(msg);
    }

    // For example, module "Billing" and permission "Read" give "Billing_Read".
    String roleName = moduleName + "_" + permissionName;

    return roleName;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sysavio.neptune.authorization.service.internal.IEJB3RoleGenerator#generateRole(IPermission)
   */
  @Override
  public String generateRole(IPermission permission) {

    if (permission == null) {
      String msg = "The permission cannot null.";
      throw new IllegalArgumentException(msg);
    }

    // A permission whose module name or name is null is rejected here by the two-argument
    // overload.
    return generateRole(permission.getModuleName(), permission.getName());
  }

}
