package com.sysavio.neptune.ui.framework.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The Interface EnvironmentInfoProviderService is used to get the environment information. 
 *
 */
@RemoteServiceRelativePath("service/framework/EnvironmentInfoProviderService")
public interface EnvironmentInfoProviderService extends RemoteService {    
    
    /**
     * Gets environment name and text.
     *
     * @return String
     */
    String getEnvironmentNameText();
}
