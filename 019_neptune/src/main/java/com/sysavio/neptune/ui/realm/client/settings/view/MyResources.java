/*
 * Exposes two image resources through a GWT client bundle, with one shared instance built by
 * deferred binding.
 */
package com.sysavio.neptune.ui.realm.client.settings.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * Image resources used by UI presentation layer
 */
public interface MyResources extends ClientBundle {
    /**
     * GWT.create generates the bundle implementation, so callers use INSTANCE rather than creating
     * their own.
     */
    public static final MyResources INSTANCE = GWT.create(MyResources.class);

    @Source("child-expand.png")
    public ImageResource leafdown();

    @Source("child-collapse.png")
    public ImageResource leafUp();

}
