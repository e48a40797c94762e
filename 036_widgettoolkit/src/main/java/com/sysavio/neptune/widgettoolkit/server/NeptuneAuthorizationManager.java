package com.sysavio.neptune.widgettoolkit.server;

import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException;

public class NeptuneAuthorizationManager {

    private NeptuneAuthorizationManager() {
    }

    private static final String AUTHORIZATION_SERVICE = "cms/AuthorizationService/local";

    public static IAuthorizationService getAuthorizationService() {
        // The service is looked up again on every call; nothing is cached here.
        return (IAuthorizationService) InjectionUtil.injectInstance(AUTHORIZATION_SERVICE,
                IAuthorizationService.class);
    }

    /**
     * Check if the user has access to all passed in permissions.
     * 
     * @param security
     *            The permissions to be checked
     * @return If the user has all permissions
     */
    public static boolean hasPermission(String... security) {
        IAuthorizationService authService = getAuthorizationService();
        // Stops at the first denied permission. With no arguments the loop never runs and the
        // result is true.
        for (String securityPermission : security)
            if (!authService.isAuthorized(securityPermission))
                return false;

        return true;
    }

    /**
     * Check if given permissions are allowed to the current user.
     * 
     * @param security
     *            permissions to check
     * @throws InsufficientRolesException
     *             If user does not have a given permission.
     */
    public static void isAuthorized(String... security) throws InsufficientRolesException {
        // An empty argument list passes, because hasPermission returns true when given nothing to
        // check.
        if (!hasPermission(security)) {
            throw new InsufficientRolesException();
        }
    }

}
