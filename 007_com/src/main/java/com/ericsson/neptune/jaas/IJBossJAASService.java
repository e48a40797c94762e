package com.ericsson.neptune.jaas;

import javax.ejb.Local;

/**
 * Flushes the authentication cache of the "cms" security domain, so changed users and roles take
 * effect at their next request.
 */
@Local
public interface IJBossJAASService {

	/**
	 * Flushes the cached authentication of one user on this server.
	 *
	 * @param userName the user name
	 */
	void flushCache(String userName);

	/**
	 * Flushes the whole authentication cache on this server.
	 */
	void flushCache();

	/**
	 * Asks every server of the cluster to flush its whole authentication cache.
	 */
	void notifyFlushCache();
}
