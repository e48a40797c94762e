package org.gwtportlets.portlet.client.edit;

import com.google.gwt.user.client.ui.Widget;

import org.gwtportlets.portlet.client.layout.Container;

/**
 * Stand-in for the gwt-portlets class of the same name (the library is not served by any
 * registry); only what this project calls.
 * <p>
 * Edits one container while its {@link PageEditor} is editing the page: the page editor passes it
 * the mouse events that fall in the page, in page coordinates. The container carries the style
 * name "portlet-editing" meanwhile.
 */
public abstract class LayoutEditor {

    private static final String STYLE_EDITING = "portlet-editing";

    private PageEditor pageEditor;
    private Container container;

    public void startEditing(PageEditor pageEditor, Container container) {
        this.pageEditor = pageEditor;
        this.container = container;
        ((Widget) container).addStyleName(STYLE_EDITING);
    }

    public void stopEditing() {
        if (container != null) {
            ((Widget) container).removeStyleName(STYLE_EDITING);
        }
        container = null;
    }

    public PageEditor getPageEditor() {
        return pageEditor;
    }

    public Container getContainer() {
        return container;
    }

    /**
     * A mouse button went down; returns true when this editor used the event.
     */
    public boolean onMouseDown(int x, int y) {
        return false;
    }

    public void onMouseMove(int x, int y) {
    }

    public void onMouseUp(int x, int y) {
    }
}
