/*
 * Local EJB view that takes one IUserActivity per logActivity call.
 */
package com.sysavio.neptune.usermgmt.activity;

import javax.ejb.Local;

/**
 * Logs user activities.
 */
@Local
public interface IUserActivityLogService {

    void logActivity(IUserActivity activity);
}
