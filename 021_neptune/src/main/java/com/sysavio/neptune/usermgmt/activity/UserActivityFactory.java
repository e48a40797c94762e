package com.sysavio.neptune.usermgmt.activity;

/**
 * Creates the activities of the calling user and gives the service that logs them.
 */
public abstract class UserActivityFactory {

    /**
     * @param activityName the name of the activity
     * @param activitySuccessful whether the activity succeeded
     * @return the activity of the calling user, stamped with the current time
     */
    public abstract IUserActivity createUserActivity(String activityName, boolean activitySuccessful);

    /**
     * @param activityName the name of the activity
     * @param description the description of the activity
     * @param activitySuccessful whether the activity succeeded
     * @return the activity of the calling user, stamped with the current time
     */
    public abstract IUserActivity createUserActivity(String activityName, String description, boolean activitySuccessful);

    /**
     * @return the service that logs activities
     */
    public abstract IUserActivityLogService getUserActivityLogService();
}
