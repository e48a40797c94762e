package com.sysavio.neptune.ui.realm.client.tab.role;

/**
 * EntityWithId
 * <p/>
 * 
 * 
 * Abstract class outlining case where an entity provides a getId() method that returns a Long.  This class
 * also provides equals(), and hashCode() implementations based on the id property.
 */
public abstract class EntityWithId<ActualEntity extends EntityWithId<?>> {

	/**
	 * Gets the id for an entity.
	 * 
	 * @return the id for the entity.
	 */
	public abstract Long getId();

	
	/**
	 * Entities without an id never compare equal to anything, so unsaved entities cannot be
	 * matched by id.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !( obj instanceof EntityWithId)) {
			return false;
		}
		else {
			ActualEntity other = (ActualEntity)obj;
			if (other.getId() == null || getId() == null) {
				return false;
			}
			return other.getId().equals(getId());
		}
	}
	
	@Override
	public int hashCode() {
		// Only the low 32 bits of the id are used, so ids 1 and 4294967297 share hash 1; equals
		// still tells them apart. getId() must not be null here.
		return getId().intValue();
	}	
}
