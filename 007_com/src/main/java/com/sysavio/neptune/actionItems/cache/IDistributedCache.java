package com.sysavio.neptune.actionItems.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.concurrent.ConcurrentMap;

/**
 * getMap exposes the backing map itself. Writes through it skip add()'s null check and logging.
 */
public interface IDistributedCache<T> extends ICacheService<T> {
	
	/**
	 * <p>
	 * Return the local key set - keys exposed by this member only.
	 * </p>
	 * 
	 * @return keys that are local to this member
	 */
	Collection<Serializable> localKeySet();
	
	/**
	 * Obtains the container object for the distributed map (the concurrent map).
	 */
	public ConcurrentMap<Serializable, T> getMap();

}
