package com.sysavio.neptune.authorization.service;

import javax.ejb.Local;

/**
 * IInternalModuleSynchronizer defines the methods needed to manage Modules and Roles
 * The synchronize method synchronizes the Module and Role records.
 * The updateAdministratorRoles creates all missing Roles for the Administrators group
 *
 */
@Local
public interface IInternalModuleSynchronizer {
    /**
     * Synchronizes Module and Role records for the whole system. The overload below does the same
     * for one user and one realm.
     */
    void synchronize();
    /**
     * This method handles synchronization for a user with the specified authenticator provider/realm
     * 
     * @param userId - the user to synchronize
     * @param moduleProvider - the IModuleProvider for the authentication realm being synchronized.
     */
    void synchronize(Long userId, IModuleProvider moduleProvider);
    
    /**
     * Updates the administrator role with all roles defined in the system (Modules and Roles)
     * This ensures that Administrator group is given full access rights to the system.
     */
    void updateAdministratorRoles();

    /**
     * Updates the services role with all permissions defined in the system, so the services
     * account keeps full access rights.
     */
    void updateServicesUserRoles();
}
