package com.ericsson.neptune.jaas;

import java.io.Serializable;

/**
 * Published on the cluster topic when users or roles changed, so every server flushes its
 * authentication cache.
 */
public class UserPrincipalMessage implements Serializable {

	private static final long serialVersionUID = -7395372807447167442L;

	@Override
	public String toString() {
		return "UserPrincipalMessage";
	}
}
