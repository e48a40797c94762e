package com.sysavio.neptune.ui.framework.client.application;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * Hosts the display widget of the TreeTabPanel. Note that the send of events need to be changed because in some places
 * widgets like popups can't be placed in the main container. This is because the main container is the container for
 * all displays.
 *
 */
class MainWidgetContainer extends SimpleContainer {

	/**
	 * The panel that holds this widget.
	 */
	private TreeTabPanel treeTabPanel;
	
	/**
	 * Constructs a container that hosts the entire contents of the basic ui. Due to events not travelling far enough,
	 * this class allows the menu to be hidden when the mouse moves over this container
	 * 
	 * @param treeTabPanel
	 *            the tabpanel that this container belongs to.
	 */
	public MainWidgetContainer(TreeTabPanel treeTabPanel) {
		super();
		// Mouse-over events must be sunk, otherwise onBrowserEvent never receives them.
		sinkEvents(Event.ONMOUSEOVER);
		this.treeTabPanel = treeTabPanel;
	}

	/**
	 * Hides the menu of the tab panel when the mouse moves over this container.
	 */
	@Override
	public void onBrowserEvent(Event event) {
		// Default handling runs first, before the menu is hidden.
		super.onBrowserEvent(event);
		if (DOM.eventGetType(event) == Event.ONMOUSEOVER) {
			// Every mouse-over, including those bubbling up from child widgets, closes any open
			// menu of the tab panel.
			treeTabPanel.hideMenu();
		}
	}

}
