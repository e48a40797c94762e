/*
 * Hands out one Callback whose no-argument save method callers invoke.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

public interface InplaceSaveFeature {
    Callback getCallback();


    public static interface Callback {
        void save();
    }
}
