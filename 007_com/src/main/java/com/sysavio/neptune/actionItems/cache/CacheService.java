/*
 * Wraps an in-memory Ehcache Cache that holds values under Serializable keys, sized either from
 * the cache.size entry of the package's cache resource bundle or by the caller. start() registers
 * the cache with the singleton CacheManager and stop() removes it by name.
 */
package com.sysavio.neptune.actionItems.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.ResourceBundle;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

public class CacheService<T> implements ICacheService<T> {
	
	// See cache.properties for values
	
	private Cache cache;
	private String name;

	public CacheService(final String name) {
		this.name = name;
		// A missing bundle or key throws MissingResourceException, and a non-numeric size throws
		// NumberFormatException.
		final ResourceBundle resource = ResourceBundle.getBundle(getClass().getPackage().getName() + ".cache");
		final int size = Integer.parseInt(resource.getString("cache.size"));
		cache = new Cache(name, size, false, false, 0, 0);
	}

	public CacheService(final String name, final int size) {
		this.name = name;
		cache = new Cache(name, size, false, false, 0, 0);
	}

	@Override
	public void add(Serializable id, T t) {
		cache.put(new Element(id, t));
	}

	@SuppressWarnings("unchecked")
	@Override
	public T get(Serializable id) {
		Element e = cache.get(id);
		if (e == null) {
			// An absent key yields null, so a miss and a stored null look alike to callers.
			return null;
		} else {
			return (T) e.getValue();
		}
	}

	@Override
	public void remove(Serializable id) {
		cache.remove(id);
	}
	
	public Collection<Serializable> getKeys() {
		return cache.getKeys();
	}
	
	@Override
	public int count() {
		return cache.getSize();
	}
	
	@Override
	public void start() {
		CacheManager.getInstance().addCache(cache);
	}
	
	@Override
	public void stop() {
		CacheManager.getInstance().removeCache(name);
	}

	@Override
	public String getServiceName() {
	    return name;
	}
}
