/*
 * Binds an expanding feature to an internal table using the unchanged AbstractFeatureHandler
 * defaults, so initialize, refresh and setAnchor do nothing and getAnchorTokens returns an empty
 * map.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.InternalTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.ExpandingFeature;

public class ExpandingFeatureHandler<K, R extends Record<K>> extends AbstractFeatureHandler<K, R, ExpandingFeature<K, R>> {

    public ExpandingFeatureHandler(final InternalTable<K, R> internalTable, final ExpandingFeature<K, R> feature) {
        super(internalTable, feature);
    }
}
