/*
 * Describes one logged user action as a bean holding a timestamp, user name, activity name,
 * description and success flag. UserActivityFactory creates instances and IUserActivityLogService
 * takes them.
 */
package com.sysavio.neptune.usermgmt.activity;

import java.util.Date;

/**
 * An activity a user performed, to be logged.
 */
public interface IUserActivity {

    Date getTimestamp();

    void setTimestamp(Date timestamp);

    String getUserName();

    void setUserName(String userName);

    String getActivityName();

    void setActivityName(String activityName);

    String getDescription();

    void setDescription(String description);

    boolean isActivitySuccessful();

    void setActivitySuccessful(boolean activitySuccessful);
}
