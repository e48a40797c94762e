/*
 * Builds a small inline help element: an information icon laid out in a horizontal row, whose
 * title shows as its hover text and which, when a tip is given, shows or hides a tip label next to
 * it on each click.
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
	private LabelWidget tipLabel;
	
	/**
	 * Only with a title
	 * @param title
	 */
	public TipWidget(String title) {
		// Passes a null tip, so no label is created, no click handler is added and getTipLabel
		// returns null.
		this(title, null);
	}
	
	/**
	 * With a title and/or a popup tip text toggled by clicking the icon
	 * @param title
	 * @param tip
	 */
	public TipWidget(String title, String tip) {
		// At least one of title and tip must be given, or the widget is a bare icon.
		assert (title != null || tip != null);
		
		HorizontalContainer hContainer = new HorizontalContainer();
		
		imageWidget = new ImageWidget(ICON_URI);
		imageWidget.addStyleName(STYLE_NAME_TIP_ICON_SPACING);
		imageWidget.setVisible(true);
		
		if (title != null) {
			imageWidget.setTitle(title);
		}
		
		hContainer.add(imageWidget);
		
		if (tip != null) {
			tipLabel = new LabelWidget(tip);
			tipLabel.addStyleName(STYLE_NAME_TIP_TEXT);
			// Starts hidden, so the first click shows it and the second hides it again.
			tipLabel.setVisible(false);
			
			imageWidget.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {
					tipLabel.setVisible(!tipLabel.isVisible());
				}
			});
			
			hContainer.add(tipLabel);
		}
		
		// Makes the container the composite's root, after all children have been added.
		initWidget(hContainer);
	}
	
	public ImageWidget getImageWidget() {
		return imageWidget;
	}
	
	/**
	 * Null when the widget was built without a tip.
	 */
	public LabelWidget getTipLabel() {
		return tipLabel;
	}
}
