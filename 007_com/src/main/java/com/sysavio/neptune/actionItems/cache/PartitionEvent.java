/*
 * Carries a partition migration event together with the keys it affected, whether it completed and
 * whether the source member is alive.
 */
package com.sysavio.neptune.actionItems.cache;

import com.hazelcast.core.MigrationEvent;

import java.io.Serializable;
import java.util.EventObject;
import java.util.Set;

/**
 * <p>
 * An event object capturing the migration that has taken place within the partition.
 * </p>
 */
public class PartitionEvent {
	private static final long serialVersionUID = -8317131153871441954L;

	private final Set<Serializable> keys;
	private final boolean completed;
	private final EventObject event;
	private final boolean sourceAlive;

	public PartitionEvent(final Object source, final EventObject event, final Set<Serializable> keys, final boolean completed) {
		// Without the extra flag, the source is taken to be alive.
		this(source, event, keys, completed, true);
	}

	public PartitionEvent(final Object source, final EventObject event, final Set<Serializable> keys, final boolean completed, final boolean sourceAlive) {
		this.keys = keys;
		this.completed = completed;
		this.event = event;
		this.sourceAlive = sourceAlive;
	}

	public EventObject getEvent() {
		return event;
	}

	public Set<Serializable> getKeys() {
		return keys;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isSourceAlive() {
		return sourceAlive;
	}

	public int getPartitionId() {
		// Throws ClassCastException unless the stored event is a Hazelcast MigrationEvent, and
		// NullPointerException when it is null.
		return MigrationEvent.class.cast(event).getPartitionId();
	}
}
