/*
 * Stateless local bean that logs each activity as one info-level line naming the user and the
 * activity; the activity's other fields are left out of the message.
 */
package com.sysavio.neptune.usermgmt.activity;

import javax.ejb.Local;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Local(IUserActivityLogService.class)
@Stateless
public class UserActivityLogService implements IUserActivityLogService {

    private static final Logger logger = Logger.getLogger(UserActivityLogService.class);

    @Override
    public void logActivity(IUserActivity activity) {
        logger.info("User: " + activity.getUserName() + " has performed: " + activity.getActivityName());
    }


}
