/*
 * Key for naming a role by internal id, external key, or both. Equality and hashing look at the
 * external key first and fall back to the id, so two keys with the same external key match even
 * when their ids differ.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

/**
 * A Role key object, used to specify which role we are referencing.
 */
public class RoleKey implements Serializable {
	private static final long serialVersionUID = 3268176330022533264L;
	private Long id;
	private String externalKey;
	
	public RoleKey() {}
	public RoleKey(Long id) {
		this(id, null);
	}
	public RoleKey(Long id, String externalKey) {
		this.id = id;
		this.externalKey = externalKey;
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}

	public String getExternalKey() {
		return externalKey;
	}
	public void setExternalKey(String externalKey) {
		this.externalKey = externalKey;
	}
	
	/**
	 * True when at least one of the two identifiers is set.
	 */
	public boolean isAssigned() {
		if(id != null || externalKey != null)
			return true;
		return false;
	}
	
	@Override
	public int hashCode() {
		int result = 0;
		// Follows the same priority as equals, so keys that are equal always share a hash. For
		// example, external key "a" gives "a".hashCode() + 67 whatever the id is.
		if(externalKey != null) result = externalKey.hashCode() + 67;
		else if(id != null) result = id.hashCode() + 67;
		else result = super.hashCode();
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof RoleKey)) return false;
		RoleKey other = (RoleKey)obj;
		// With an external key present, the ids are ignored, so (1, "a") equals (2, "a"). When
		// only one side has an external key, the two are never equal.
		if(externalKey != null) {
			return externalKey.equals(other.externalKey);
		} else if(other.externalKey != null) {
			return false;
		} else if(id != null) {
			return id.equals(other.id);
		} else if(other.id != null) {
			return false;
		} else {
			return super.equals(obj);
		}
	}
	
	@Override
	public String toString() {
		String value = "RoleKey[id=";
		value += getId() == null ? "null" : getId().toString();
		value += ", externalKey=";
		value += getExternalKey() == null ? "null" : getExternalKey();
		value += "]";
		return value;
	}

}
