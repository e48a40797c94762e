package com.sysavio.neptune.widgettoolkit.server.remote;

/**
 * Links a NEPTUNE service implementation to a Remote service through its relative path.
 */
public interface NeptuneRemoteService {

    /**
     * @return the relative path of the service.
     */
    String getRelativePath();
    
    /**
     * @return the class implementing the service.
     */
    Class<?> getServiceImplementation();
    
}
