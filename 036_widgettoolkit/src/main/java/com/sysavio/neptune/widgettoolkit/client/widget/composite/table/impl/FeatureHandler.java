package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.Feature;

import java.util.Map;

/**
 * The contract between a table and one of its features. Anchor tokens and setAnchor carry the
 * feature's state to and from a TableAnchor.
 */
public interface FeatureHandler<F extends Feature> {

    /**
     * Called during the construction of a Table instance.
     */
    void initialize();

    /**
     * Resets the feature and any widget / view for the feature.
     */
    void reset();

    /**
     * No contract is stated here. AbstractFeatureHandler implements it as a no-op.
     */
    void refresh();

    /**
     * Returns the anchor tokens that represent current state of the feature.
     * 
     * @return the anchor tokens that represent current state of the feature
     */
    Map<String, String> getAnchorTokens();

    /**
     * Sets the state of the feature based on the given anchor.
     * 
     * @param anchor the anchor from which to set the state of the feature
     */
    void setAnchor(TableAnchor anchor);

    /**
     * Returns the {@link Feature} that this feature handler handles.
     * 
     * @return the {@link Feature} that this feature handler handles
     */
    F getFeature();

}
