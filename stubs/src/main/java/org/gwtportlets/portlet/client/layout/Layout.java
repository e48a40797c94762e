package org.gwtportlets.portlet.client.layout;

/**
 * Stand-in for the gwt-portlets class of the same name (the library is not served by any
 * registry); only what this project calls.
 * <p>
 * Places the children of a container.
 */
public interface Layout {

    /**
     * Places the children of the container by their constraints.
     */
    void layout(Container container);
}
