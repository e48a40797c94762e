package com.sysavio.neptune.configuration.service;

import javax.ejb.Remote;

/**
 * Remote view of the configuration service: the same operations as the local one.
 */
@Remote
public interface IConfigurationServiceRemote extends IConfigurationServiceBase {

}
