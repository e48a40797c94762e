package com.sysavio.neptune.rolemgmt.service.internal;

import com.sysavio.neptune.rolemgmt.service.IRoleManager;

/**
 * The role management functions intended for internal use only.
 *
 */
public interface IInternalRoleManager extends IRoleManager {
}
