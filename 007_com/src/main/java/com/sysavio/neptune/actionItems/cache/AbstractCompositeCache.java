package com.sysavio.neptune.actionItems.cache;

import java.io.Serializable;

/**
 * <p>
 * Abstract cache implementation: a local cache and a distributed cache.
 * </p>
 * <p>
 * There is no lock across the two caches at the point of retrieval, addition, or removal.
 * </p>
 */
public abstract class AbstractCompositeCache<T> extends DistributedCache<T> {
	
	/**
	 * Local layer. Reads try it first, and count() reports only its entries.
	 */
	protected final ICacheService<T> cache;

	protected AbstractCompositeCache(final String name, final int size) {
		super(name);
		cache = new CacheService<T>(name, size);
	}

	@Override
	public void add(Serializable id, T entity) {
		// Local first, then distributed. With no lock, a concurrent reader may see one without the
		// other.
		cache.add(id, entity);
		super.add(id, entity);
	}

	@Override
	public T get(Serializable id) {
		T t = cache.get(id);
		if (t == null) {
			// A distributed hit is returned but not copied into the local cache.
			t = super.get(id);
		}
		return t;
	}
	
	@Override
	public int count() {
		return cache.count();
	}

	@Override
	public void remove(Serializable id) {
		cache.remove(id);
		super.remove(id);
	}

	public ICacheService<T> getLocalCache() {
		return cache;
	}
	
	@Override
	public void start() {
		// Local cache is started before the distributed map is obtained.
		cache.start();
		super.start();
	}
	
	@Override
	public void stop() {
		cache.stop();
		super.stop();
	}
}
