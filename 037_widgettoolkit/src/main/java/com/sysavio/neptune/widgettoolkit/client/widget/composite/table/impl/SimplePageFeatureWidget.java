package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.PageNavigationEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * An implementation of PageWidget with only previous and next page buttons and a label
 * showing the current page. It does not know the total page count, so there are no
 * first and last page buttons.
 * 
 * @see PageWidget
 *
 */
public class SimplePageFeatureWidget extends PageWidget
{
	
	/** The label showing the current page */
	private LabelWidget pageLabelWidget;
	/** The widget to represent the next page or previous page in the series of pages */
	private ImageWidget leftWidget;
	private ImageWidget rightWidget;
	
	/**
	 * Builds the panel to display in the center of the page widget. This is the 
	 * widget that contains the paging widgets that is use to page through the data.
	 */
	@Override
	protected HorizontalContainer buildPageNavigationPanel()
	{
		// The same construction-order rule applies as in PageFeatureWidget. This runs from the
		// PageWidget constructor, so the widget fields must not get initializers.
		HorizontalContainer panel = new HorizontalContainer();
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		panel.setSpacing(5);
		
		leftWidget = new ImageWidget();
		leftWidget.setStyleName("table-nav-button");
		leftWidget.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				handleGoToPreviousPageClick(event);
			}
		});
		
		// Starts disabled until refresh sets the real image.
		leftWidget.setResource(imageBundle.previousPageDisabled());
		panel.add(leftWidget);
		
		pageLabelWidget = new LabelWidget("");
		pageLabelWidget.setStyleName("table-general-text");
		panel.add(pageLabelWidget);
		
		rightWidget = new ImageWidget();
		rightWidget.setStyleName("table-nav-button");
		rightWidget.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				handleGoToNextPageClick(event);
			}
		});
		
		rightWidget.setResource(imageBundle.nextPageDisabled());
		panel.add(rightWidget);
		
		return panel;
	}
	
	/**
	 * Handles the keypress events of typing in a page number into the "Go to page:" box.
	 * If the user types in a page number, this method fires a {@link PageNavigationEvent}
	 * with the user requested page number.
	 * If the user types in a page number that is less than 1, error message is presented.
	 */
	@Override
	protected void handlePageNumberKeyPress(KeyPressEvent event)
	{
		if(getInput() == null)
			return;
		
		// check if enter is pressed
		if(event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER)
		{
			int pageNumber = 0;
			String validPageNumberMessage = MessageBundleUtil.getNeptuneLocaleLabel("validPageNumberMessage", constants.validPageNumberMessage());
			try
			{
				pageNumber = Integer.parseInt(pageNumberWidget.getText());
			}
			catch(NumberFormatException e)
			{
				Window.alert(validPageNumberMessage);
				return;
			}
			
			// No upper limit is applied because the total page count is not known here. Any
			// positive number is fired.
			if(pageNumber <= 0)
			{
				Window.alert(validPageNumberMessage);
				return;
			}
			
			// Rewrites the box with the parsed value, so "007" becomes "7".
			setPageNumberText(pageNumber);
			fireEvent(new PageNavigationEvent(pageNumber, getInput()));
		}
	}
	
	@Override
	/*
	 * Updates the current page label and image for the previous page button and next page buttons.
	 */
	protected void updatePageNavigationPanel()
	{
		int currentPage = (getInput() != null) ? getInput().getPageNumber() : 1;
		// Only the current page is shown, with no total.
		pageLabelWidget.setText(MessageBundleUtil.getNeptuneLocaleLabel("currentPage", messages.currentPage(currentPage), currentPage));
		
		ImageResource image = null;
		boolean isLeftEnabled = (currentPage > 1) ? true : false;
		image = (isLeftEnabled) ? imageBundle.previousPageEnabled() : imageBundle.previousPageDisabled();
		leftWidget.setResource(image);
		
		// Next is enabled only when the input reports more pages. With no input, it stays
		// disabled.
		boolean isRightEnabled = getInput() != null && getInput().hasMorePages();
		image = (isRightEnabled) ? imageBundle.nextPageEnabled() : imageBundle.nextPageDisabled();
		rightWidget.setResource(image);
	}
	
	/*
	 * Handles the click events for the previous page button. This method subtracts one from the current page number.
	 */
	private void handleGoToPreviousPageClick(ClickEvent event)
	{
		if(getInput() == null)
			return;
		
		// Returning on page 1 keeps the decrement below from producing page 0.
		if(getInput().getPageNumber() == 1)
			// do nothing
			return;
		
		int pageNumber = getInput().getPageNumber() - 1;
		
		fireEvent(new PageNavigationEvent(pageNumber, getInput()));
	}
	
	/*
	 * Handles the click events for the next page button. This method fires a {@link PageNavigationEvent} to 
	 * go to the next page if the current {@link PageFeature} has more pages.
	 * <p>Note: The {@link PageFeature} dictates if it has more pages or not.
	 */
	private void handleGoToNextPageClick(ClickEvent event)
	{
		if(getInput() == null)
			return;
		
		// No page count is consulted. The input alone decides whether a next page exists.
		if(getInput().hasMorePages())
		{
			int pageNumber = getInput().getPageNumber() + 1;
			fireEvent(new PageNavigationEvent(pageNumber, getInput()));
		}
	}
}
