/*
 * Declares a deprecated contract for asking whether a user, identified by name, is busy.
 */
package com.sysavio.neptune.usermgmt.service;

@Deprecated
public interface IUserAvailabilityService
{
    boolean isBusy(final String name);
}
