package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

public class FeatureEvent {

    /**
     * Flag indicating whether or not an anchor change should occur after this event is
     * handled.
     */
    private boolean anchorChangeRequired = true;

    /**
     * Defaults to requesting an anchor change. The constructors are package-private, so only this
     * package can create events.
     */
    FeatureEvent() {
        this(true);
    }

    FeatureEvent(final boolean anchorChangeRequired) {

        this.anchorChangeRequired = anchorChangeRequired;

    }

    public boolean isAnchorChangeRequired() {
        return this.anchorChangeRequired;
    }

}
