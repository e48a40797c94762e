package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.Tree;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.Tree</code>.
 */
public class TreeWidget extends Tree implements INeptuneWidget {

	/**
	 * See com.google.gwt.user.client.ui.Tree for details.
	 */
	public TreeWidget() {
		super();
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.Tree for details.
	 * 
	 * @param resources
	 */
	public TreeWidget(Tree.Resources resources) {
		// Resources supply the tree's open and closed images.
		super(resources);
		initializeWidget();
	}
	
	/**
	 * See com.google.gwt.user.client.ui.Tree for details.
	 * 
	 * @param images
	 * @param useLeafImages
	 */
	public TreeWidget(Tree.Resources images, boolean useLeafImages) {
		// When useLeafImages is false, leaf items get no leaf image and only the open and closed
		// images appear.
		super(images, useLeafImages);
		initializeWidget();
	}
	
	/**
	 * Any shared initialization logic.
	 */
	private void initializeWidget() {
	}
	
}
