/*
 * Stores values in a Hazelcast distributed map named after the cache, sized and LRU-evicted
 * through a MapConfig registered at construction. start() fetches the map and registers a
 * partition migration listener. Every read and write before start() fails with
 * NullPointerException, because the map field is still null. getLocalKeysInPartition and the
 * nested listener's owner checks serve subclasses that react to keys moving between members.
 */
package com.sysavio.neptune.actionItems.cache;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.config.EvictionPolicy;
import com.hazelcast.config.MapConfig;
import com.hazelcast.core.IMap;
import com.hazelcast.core.MigrationEvent;
import com.hazelcast.core.MigrationListener;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

public class DistributedCache<T> implements IDistributedCache<T> {
	private String name;
	private IMap<Serializable, T> map;
	private IClusterService clusterService;
	private static final Logger logger = Logger.getLogger(DistributedCache.class);

	public DistributedCache(final String name) {
		// Integer.MAX_VALUE as the maximum size means the LRU limit is in practice never reached.
		this(name, Integer.MAX_VALUE);
	}

	public DistributedCache(final String name, final int size) {
		this.name = name;
		MapConfig config = new MapConfig(name);
		config.getMaxSizeConfig().setSize(size);
		config.setEvictionPolicy(EvictionPolicy.LRU);
		// The config is added before start() calls getMap, since Hazelcast applies a map config
		// when the map is first created.
		getClusterService().getInstance().getConfig().addMapConfig(config);
	}

	public String getServiceName() {
		return name;
	}

	@Override
	public void start() {
		map = getClusterService().getInstance().getMap(name);
		registerMigrationListener();
	}

	@Override
	public void stop() {
	}

	@Override
	public T get(Serializable id) {
		return map.get(id);
	}
	
	@Override
	public Collection<Serializable> getKeys() {
		return map.keySet();
	}

	@Override
	public void add(Serializable id, T t) {
		// Rejects a null id or value with IllegalArgumentException instead of passing it to
		// Hazelcast.
		if (id == null || t == null) {
			throw new IllegalArgumentException();
		}
		// Elapsed milliseconds around the put are logged at debug level.
		long start = System.currentTimeMillis();
		map.put(id, t);
		logger.debug("Time taken to DistributedCache().add() - time:" + (System.currentTimeMillis() - start));
	}
	
	/**
	 * Remove the entity corresponding to the given id.
	 * 
	 * @param id
	 */
	@Override
	public void remove(Serializable id) {
		long start = System.currentTimeMillis();
		map.remove(id);
		logger.debug("Time taken to DistributedCache().remove() - time:" + (System.currentTimeMillis() - start));
	}
	
	@Override
	public int count() {
		// Counts entries across the whole cluster, not just this member.
		return map.size();
	}
	
	@Override
	public Collection<Serializable> localKeySet() {
		return map.localKeySet();
	}

	@Override
	public ConcurrentMap<Serializable, T> getMap() {
		return map;
	}

	/**
	 * <p>
	 * Register the utility for partition migration between cluster nodes.
	 * </p>
	 */
	protected void registerMigrationListener() {
		getClusterService().getInstance().getPartitionService().addMigrationListener(getMigrationListener());
	}

	protected MigrationListener getMigrationListener() {
		return new CacheKeyMigrationListener(this);
	}

	/**
	 * Scans every locally owned key and keeps those the cluster service maps to partitionId. For
	 * example, keys a, b and c in partitions 3, 7 and 3 with partitionId 3 give {a, c}. Cost grows
	 * with the local key count.
	 */
	protected Set<Serializable> getLocalKeysInPartition(int partitionId) {
		Set<Serializable> set = new HashSet<Serializable>();

		for(Iterator<Serializable> iterator = localKeySet().iterator(); iterator.hasNext();) {
			Serializable k = iterator.next();
			int p = getClusterService().getPartitionId(k);

			if (p == partitionId) {
				set.add(k);
			}
		}

		return set;
	}

	protected IClusterService getClusterService() {
		// The looked-up service is kept in the field, so later calls reuse it.
		if (clusterService == null) {
			clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
		}

		return clusterService;
	}

	/**
	 * <p>
	 * Migration listener for the cache. The migration callbacks do nothing by default; subclasses
	 * can use the owner checks to react to partition migration.
	 * </p>
	 */
	protected class CacheKeyMigrationListener implements MigrationListener {
		protected final IDistributedCache<T> cache;

		public CacheKeyMigrationListener(IDistributedCache<T> cache) {
			this.cache = cache;
		}

		@Override
		public void migrationStarted(MigrationEvent event) {
		}

		@Override
		public void migrationCompleted(MigrationEvent event) {
		}

		@Override
		public void migrationFailed(MigrationEvent migrationEvent) {
		}

		/**
		 * As an inner class it uses the enclosing cache's cluster service to compare the local
		 * member with the event's old owner.
		 */
		protected boolean wasPreviousOwner(final MigrationEvent me) {
			return getClusterService().getLocalMember().equals(me.getOldOwner());
		}

		protected boolean isNewOwner(final MigrationEvent me) {
			return getClusterService().getLocalMember().equals(me.getNewOwner());
		}
	}
}
