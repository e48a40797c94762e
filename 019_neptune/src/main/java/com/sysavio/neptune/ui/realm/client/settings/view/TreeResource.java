/*
 * Supplies the GWT Tree with its node images: closed and leaf nodes both use MyResources' leafUp
 * image, and open nodes use its leafdown image.
 */
package com.sysavio.neptune.ui.realm.client.settings.view;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Tree;

public class TreeResource implements Tree.Resources {

    @Override
    public ImageResource treeClosed() {
        return MyResources.INSTANCE.leafUp();
    }

    @Override
    public ImageResource treeLeaf() {
        return MyResources.INSTANCE.leafUp();
    }

    @Override
    public ImageResource treeOpen() {
        return MyResources.INSTANCE.leafdown();
    }

}
