/*
 * Shows an information icon, optionally followed by a tip text that starts hidden and is shown or
 * hidden on each click of the icon. The title, when given, is set as the icon's title; the tip
 * label and its click handler exist only when a tip is given.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class TipWidget extends Composite {

	private static final String STYLE_NAME_TIP_ICON_SPACING = "tip-icon-spacing";
	private static final String STYLE_NAME_TIP_TEXT = "tip-text";
	private static String ICON_URI = "neptune_framework/images/information_black_16px.svg";
	private ImageWidget imageWidget = new ImageWidget(ICON_URI);
	/**
	 * Stays null when no tip is passed, so getTipLabel can return null.
	 */
	private LabelWidget tipLabel;

	public TipWidget(String title) {
		// Builds an icon-only widget with no label and no click handler.
		this(title, null);
	}

	public TipWidget(String title, String tip) {
		// Needs a title or a tip; checked only when Java assertions are enabled.
		assert (title != null || tip != null);
		HorizontalContainer hContainer = new HorizontalContainer();
		imageWidget = new ImageWidget(ICON_URI);
		imageWidget.addStyleName(STYLE_NAME_TIP_ICON_SPACING);
		imageWidget.setVisible(true);
		if(title != null){
			imageWidget.setTitle(title);
		}
		hContainer.add(imageWidget);
		if (tip != null) {
			tipLabel = new LabelWidget(tip);
			tipLabel.addStyleName(STYLE_NAME_TIP_TEXT);
			// Hidden at first; the first click on the icon reveals it.
			tipLabel.setVisible(false);
			imageWidget.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {
					// Flips the current visibility, so clicks alternate show and hide.
					tipLabel.setVisible(!tipLabel.isVisible());
				}
			});
			hContainer.add(tipLabel);
		}
		initWidget(hContainer);
	}
	
	public ImageWidget getImageWidget() {
		return imageWidget;
	}
	
	public LabelWidget getTipLabel() {
		return tipLabel;
	}
}
