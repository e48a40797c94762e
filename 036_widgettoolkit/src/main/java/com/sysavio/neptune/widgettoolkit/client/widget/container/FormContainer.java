/*
 * Wraps GWT's FormPanel as an INeptuneWidget; every constructor forwards its argument to the
 * panel, then calls the empty initializeWidget hook.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.NamedFrame;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Basic form container.
 * 
 */
public class FormContainer extends FormPanel implements INeptuneWidget {
	public FormContainer() {
		initializeWidget();
	}

	/**
	 * Submit results go into the given frame.
	 */
	public FormContainer(NamedFrame frameTarget) {
		super(frameTarget);
		initializeWidget();
	}

	public FormContainer(String target) {
		super(target);
		initializeWidget();
	}

	protected FormContainer(Element element) {
		super(element);
		initializeWidget();
	}

	/**
	 * createIFrame true adds a hidden frame to receive submit results.
	 */
	protected FormContainer(Element element, boolean createIFrame) {
		super(element, createIFrame);
		initializeWidget();
	}

	private void initializeWidget() {

	}

}
