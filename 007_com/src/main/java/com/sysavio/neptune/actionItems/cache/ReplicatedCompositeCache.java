/*
 * Keeps a full copy of the distributed map in each member's local cache. Writes go to both through
 * the parent, and entry listeners copy other members' adds, updates and removes into the local
 * copy. Reads and key listings use only the local copy, so an entry another member wrote before
 * this member's listeners were registered is not seen here.
 */
package com.sysavio.neptune.actionItems.cache;

import com.hazelcast.core.EntryEvent;
import com.hazelcast.core.IMap;
import com.hazelcast.core.MigrationEvent;
import com.hazelcast.core.MigrationListener;
import com.hazelcast.map.listener.EntryAddedListener;
import com.hazelcast.map.listener.EntryEvictedListener;
import com.hazelcast.map.listener.EntryRemovedListener;
import com.hazelcast.map.listener.EntryUpdatedListener;

import java.io.Serializable;
import java.util.Collection;

public class ReplicatedCompositeCache<T> extends AbstractCompositeCache<T> {

	public ReplicatedCompositeCache(final String name, final int size) {
		super(name, size);
	}

	@Override
	public T get(Serializable id) {
		return cache.get(id);
	}

	@Override
	public Collection<Serializable> getKeys() {
		return cache.getKeys();
	}

	@Override
	public void start() {
		// super.start() must run first, because it obtains the map that addMapListener reads
		// through getMap().
		super.start();
		addMapListener();
	}

	@SuppressWarnings("unchecked")
	protected void addMapListener() {
		IMap<Serializable, T> map = (IMap<Serializable, T>) getMap();

		// The true argument asks Hazelcast to include values in events, which entryAdded and
		// entryUpdated store.
		map.addEntryListener(new EntryAddedListener<Serializable, T>() {
			@Override
			public void entryAdded(EntryEvent<Serializable, T> event) {
				// A local write already updated the local cache in add(), so only events from
				// other members are copied.
				if (external(event)) {
					cache.add(event.getKey(), event.getValue());
				}
			}
		}, true);

		// An eviction from the distributed map also drops the local copy, on the member that
		// evicted it as well, since no local call did.
		map.addEntryListener(new EntryEvictedListener<Serializable, T>() {
			@Override
			public void entryEvicted(EntryEvent<Serializable, T> event) {
				cache.remove(event.getKey());
			}
		}, true);

		map.addEntryListener(new EntryRemovedListener<Serializable, T>() {
			@Override
			public void entryRemoved(EntryEvent<Serializable, T> event) {
				if (external(event)) {
					cache.remove(event.getKey());
				}
			}
		}, true);

		map.addEntryListener(new EntryUpdatedListener<Serializable, T>() {
			@Override
			public void entryUpdated(EntryEvent<Serializable, T> event) {
				if (external(event)) {
					cache.add(event.getKey(), event.getValue());
				}
			}
		}, true);
	}

	@Override
	protected MigrationListener getMigrationListener() {
		// Replaces the parent's listener with one that ignores migrations, since each member
		// already holds its own local copy.
		return new MigrationListener() {
			@Override
			public void migrationStarted(MigrationEvent migrationEvent) {
			}

			@Override
			public void migrationCompleted(MigrationEvent migrationEvent) {
			}

			@Override
			public void migrationFailed(MigrationEvent migrationEvent) {
			}

		};
	}
	
	protected boolean external(EntryEvent<Serializable, T> event) {
		return !getClusterService().getLocalMember().equals(event.getMember());
	}

}
