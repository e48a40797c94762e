/*
 * Builds user activity records that carry the current time, the given activity name and success
 * flag, and the user name reported by the authorization service. Both services come from
 * InjectionUtil by name on each call and are not held in fields. The three-argument form delegates
 * to the two-argument form and then adds the description.
 */
package com.sysavio.neptune.usermgmt.activity;

import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Date;

public class DefaultUserActivityFactory extends UserActivityFactory {

    private static final String AUTHORIZATION_SERVICE = "cms/AuthorizationService/local";
    private static final String LOG_SERVICE = "cms/UserActivityLogService/local";

    @Override
    public IUserActivity createUserActivity(String activityName, boolean activitySuccessful) {
        UserActivity activity = new UserActivity();
        activity.setTimestamp(new Date());
        activity.setActivityName(activityName);
        activity.setActivitySuccessful(activitySuccessful);
        // Resolved on every call, so the recorded user is whoever the service reports at the
        // moment the activity is created.
        IAuthorizationService service = InjectionUtil.injectInstance(AUTHORIZATION_SERVICE, IAuthorizationService.class);
        activity.setUserName(service.getUserName());
        return activity;
    }

    @Override
    public IUserActivity createUserActivity(String activityName, String description, boolean activitySuccessful) {
        IUserActivity activity = createUserActivity(activityName, activitySuccessful);
        activity.setDescription(description);
        return activity;
    }

    @Override
    public IUserActivityLogService getUserActivityLogService() {
        return InjectionUtil.injectInstance(LOG_SERVICE, IUserActivityLogService.class);
    }
}
