/*
 * Identifies a user by a numeric id, an external key, or both. When the external key is set, it
 * alone decides hashing and equality, so keys with the same external key are equal whatever their
 * ids.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

/**
 * A User key object, used to specify which user we are referencing.
 */
public class UserKey implements Serializable {
	private static final long serialVersionUID = 6302865271836390127L;
	private Long id;
	private String externalKey;

	public UserKey() {}
	public UserKey(Long id) {
		this(id, null);
	}
	public UserKey(Long id, String externalKey) {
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
	 * The key counts as assigned when either identifier is set.
	 */
	public boolean isAssigned() {
		return id != null || externalKey != null;
	}

	@Override
	public int hashCode() {
		int result = 0;
		// With external key "abc" the hash is 96354 + 71 = 96425; with only id 5 it is 5 + 71 =
		// 76.
		if(externalKey != null) result = externalKey.hashCode() + 71;
		else if(id != null) result = id.hashCode() + 71;
		else result = super.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof UserKey)) return false;
		UserKey other = (UserKey)obj;
		if(externalKey != null) {
			return externalKey.equals(other.externalKey);
		} else if(other.externalKey != null) {
			return false;
		} else if(id != null) {
			return id.equals(other.id);
		} else if(other.id != null) {
			return false;
		} else {
			// With neither part set on either side, a key equals only itself.
			return super.equals(obj);
		}
	}

	@Override
	public String toString() {
		String value = "UserKey[id=";
		value += getId() == null ? "null" : getId().toString();
		value += ", externalKey=";
		value += getExternalKey() == null ? "null" : getExternalKey();
		value += "]";
		return value;
	}

}
