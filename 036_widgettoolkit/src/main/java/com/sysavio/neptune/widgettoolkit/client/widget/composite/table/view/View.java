package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view;

import com.google.gwt.user.client.ui.Widget;

/**
 * A visual component.
 *
 * @param <A> The type of the data we wish to contain
 */
public interface View<A> {
    /**
     * The actual widget associated with the view for rendering.
     *
     * @return the widget to render
     */
    Widget getWidget();
    
    /**
     * gets the style of the view
     * 
     * @return the style
     */
    String getStyleName();

    /**
     * Release any resources associated with this view.
     */
    void release();
}
