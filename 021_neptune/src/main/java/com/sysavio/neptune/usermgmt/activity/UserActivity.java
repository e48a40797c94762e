/*
 * Plain mutable bean behind IUserActivity: each getter returns its field and each setter
 * overwrites it, with no checks or defaults, so callers set every value themselves.
 */
package com.sysavio.neptune.usermgmt.activity;

import java.io.Serializable;
import java.util.Date;

/**
 * Plain implementation of {@link IUserActivity}.
 */
public class UserActivity implements IUserActivity, Serializable {

    /**
     * The fixed serialVersionUID keeps serialized instances readable after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 5210427969563702651L;

    /**
     * The Date reference is stored and returned as given, so a caller that later changes that Date
     * also changes this activity's timestamp.
     */
    private Date timestamp;
    private String userName;
    private String activityName;
    private String description;
    /**
     * Stays false until setActivitySuccessful is called.
     */
    private boolean activitySuccessful;

    @Override
    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getActivityName() {
        return activityName;
    }

    @Override
    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean isActivitySuccessful() {
        return activitySuccessful;
    }

    @Override
    public void setActivitySuccessful(boolean activitySuccessful) {
        this.activitySuccessful = activitySuccessful;
    }
}
