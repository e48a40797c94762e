package com.sysavio.neptune.ui.framework.client.i18n;

import com.google.gwt.i18n.client.Constants;

/**
 * This interface defines and provides GUI text for the Neptune UI
 *
 */
public interface NeptuneConstants extends Constants {


    // User Management Constants
    String listUsersHeading();
    
    
    /**
     * Each method name here is the lookup key in the matching GWT properties files, so renaming a
     * method means renaming its key too.
     */
    String createUserHeading();
    
    
    String viewEditUserHeading();
    
    
    // Role Management Constants
    String listRolesHeading();
    
    
    String createRoleHeading();
    
    
    String viewEditRoleHeading();
    
    
    String roleTab();
    
    
	String createRole();
	
	
	String deleteRole();
	
	
	String saveRole();
	
	
	String cancel();
}
