package com.sysavio.neptune.ui.componentmgr.client;

/**
 * Helper class that defines the permission constants for this component. 
 */
public final class ComponentManagerComponentPermissions {
    /**
     * The private constructor keeps this class as a holder of constants only.
     */
    private ComponentManagerComponentPermissions() {
        // Nothing to do here.
    }
    
    /**
     * These values are the names checked by ClientAuthorizationManager.isAuthorized. Only
     * COMPONENT_VIEW is checked in the code shown.
     */
    public final static String COMPONENT_VIEW = "ComponentManagement_View";
    public final static String COMPONENT_CREATE = "ComponentManagement_Create"; 
    public final static String COMPONENT_MODIFY = "ComponentManagement_Modify";
    public final static String COMPONENT_DELETE = "ComponentManagement_Delete";
}
