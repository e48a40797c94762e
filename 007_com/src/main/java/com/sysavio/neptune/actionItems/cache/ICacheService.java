/*
 * Contract for a named, startable cache: get, add and remove by Serializable id, key listing and
 * count.
 */
package com.sysavio.neptune.actionItems.cache;

import java.io.Serializable;
import java.util.Collection;

public interface ICacheService<T> extends Service {
	
	public T get(Serializable id);

	public Collection<Serializable> getKeys();

	public void add(Serializable id, T t);

	public void remove(Serializable id);

	int count();
}
