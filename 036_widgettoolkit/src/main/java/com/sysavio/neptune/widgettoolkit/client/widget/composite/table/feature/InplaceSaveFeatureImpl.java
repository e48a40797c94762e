/*
 * Holds the Callback passed to the constructor and returns that same reference from getCallback,
 * including null if null was given.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

public class InplaceSaveFeatureImpl implements InplaceSaveFeature {
    private final Callback callback;

    public InplaceSaveFeatureImpl(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Callback getCallback() {
        return callback;
    }
}
