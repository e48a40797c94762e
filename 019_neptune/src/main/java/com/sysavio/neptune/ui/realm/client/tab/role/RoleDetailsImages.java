/*
 * Declares a GWT ClientBundle of five GIF icons for role actions; GWT generates the implementation
 * at compile time, so each @Source file must be present beside this interface.
 */
package com.sysavio.neptune.ui.realm.client.tab.role;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * RoleDetailsImages
 * <p/>
 * 
 *          image bundle for the role icons
 */
public interface RoleDetailsImages extends ClientBundle {

    @Source("icon_create.gif")
    ImageResource create();

    @Source("icon_delete.gif")
    ImageResource delete();

    @Source("icon_edit.gif")
    ImageResource edit();

    @Source("icon_view.gif")
    ImageResource view();

    @Source("icon_others.gif")
    ImageResource other();
}
