/*
 * Expanding feature that returns the ExpandingProvider given at construction, with its child key
 * and child record types widened to wildcards. reset does nothing.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ExpandingProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.ExpandingFeature;

public class ExpandingFeatureImpl<K, R extends Record<K>, CK, C extends Record<CK>> implements ExpandingFeature<K,R> {
	
	private ExpandingProvider<K, R, CK, C> expandingProvider;

	public ExpandingFeatureImpl(ExpandingProvider<K, R, CK, C> expandingProvider) {
		this.expandingProvider = expandingProvider;
	}

	@Override
	public void reset() {
	}

	@Override
    public ExpandingProvider<K, R, ?, ? extends Record<?>> getExpandingProvider() {
	    return expandingProvider;
    }
	
}
