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
 * An implementation of PageWidget with first, previous, next and last page buttons
 * and a label showing the current page of the total page count.
 * 
 * @see PageWidget
 *
 */
public class PageFeatureWidget extends PageWidget
{
	
	/** The widget to "display" the page of the total in the page navigation panel */
	private LabelWidget pageCountWidget;
	/** The widget to represent the first page/previous page in the page navigation panel */
	private ImageWidget leftLeftWidget, leftWidget;
	/** The widget to represent the next page/last page in the page navigation panel */
	private ImageWidget rightWidget, rightRightWidget;
	
	/**
	 * Builds the panel to display in the center of the page widget. This is the 
	 * widget that contains the paging widgets that is use to page through the data.
	 */
	@Override
	protected HorizontalContainer buildPageNavigationPanel()
	{
		// Called from the PageWidget constructor through initialize(), before this class's own
		// field initializers run. The button fields therefore must keep having no initializers, or
		// the widgets built here would be reset to null afterwards.
		HorizontalContainer panel = new HorizontalContainer();
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		panel.setSpacing(5);
		
		leftLeftWidget = new ImageWidget();
		leftLeftWidget.setStyleName("table-nav-button");
		leftLeftWidget.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				handleGoToFirstPageClick(event);
			}
		});
		// Buttons start with disabled images until refresh calls updatePageNavigationPanel.
		leftLeftWidget.setResource(imageBundle.firstPageDisabled());
		panel.add(leftLeftWidget);
		
		leftWidget = new ImageWidget();
		leftWidget.setStyleName("table-nav-button");
		leftWidget.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				handleGoToPreviousPageClick(event);
			}
		});
		leftWidget.setResource(imageBundle.previousPageDisabled());
		panel.add(leftWidget);
		
		pageCountWidget = new LabelWidget("");
		pageCountWidget.setStyleName("table-general-text");
		panel.add(pageCountWidget);
		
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
		
		rightRightWidget = new ImageWidget();
		rightRightWidget.setStyleName("table-nav-button");
		rightRightWidget.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				handleGoToLastPageClick(event);
			}
		});
		rightRightWidget.setResource(imageBundle.lastPageDisabled());
		panel.add(rightRightWidget);
		
		return panel;
	}
	
	/** Handle the click events from clicking on the first page button. Goes to the first page. */
	private void handleGoToFirstPageClick(ClickEvent event)
	{
		if(getInput() == null)
			return;
		
		// Already on the first page, so no event is fired.
		if(getInput().getPageNumber() == 1)
			// do nothing
			return;
			
		int pageNumber = 1;
		fireEvent(new PageNavigationEvent(pageNumber, getInput()));
	}
	
	/** Handle the click events from clicking on the previous page button. Subtract one from the current page number. */
	private void handleGoToPreviousPageClick(ClickEvent event)
	{
		if(getInput() == null)
			return;
		
		if(getInput().getPageNumber() == 1)
			// do nothing
			return;
		
		// getTotalPages returns -1 when the total is unknown, or at least 1; it never returns 0.
		int pageCount = getTotalPages();
		int pageNumber = getInput().getPageNumber() - 1;
		// Clamps a page beyond the end back to the last page. For example, on page 7 of 5 this
		// fires 5 instead of 6.
		if(pageNumber <= 0)
			pageNumber = 1;
		else if(pageCount > 0 && pageNumber > pageCount)
			pageNumber = pageCount;
		
		fireEvent(new PageNavigationEvent(pageNumber, getInput()));
	}
	
	/** Handle the click events from clicking on the next page button. Add one to the current page number. */
	private void handleGoToNextPageClick(ClickEvent event)
	{
		if(getInput() == null)
			return;
		
		int pageCount = getTotalPages();
		// With an unknown total (-1), next is never blocked and the result is not clamped.
		if(pageCount > 0 && getInput().getPageNumber() == pageCount)
			// do nothing
			return;
			
		int pageNumber = getInput().getPageNumber() + 1;
		if(pageCount > 0 && pageNumber > pageCount)
			pageNumber = pageCount;
		
		fireEvent(new PageNavigationEvent(pageNumber, getInput()));
	}
	
	/** Handle the click events from clicking on the last page button. Goes to the last page of the record set. */
	private void handleGoToLastPageClick(ClickEvent event)
	{
		if(getInput() == null)
			return;
		
		int pageCount = getTotalPages();
		if(pageCount > 0 && getInput().getPageNumber() == pageCount)
			// do nothing
			return;
		
		// With an unknown total there is no known last page, so page 1 is fired instead.
		if(pageCount <= 0)
			pageCount = 1;
		
		fireEvent(new PageNavigationEvent(pageCount, getInput()));
	}
	
	/**
	 * Handles the keypress events of typing in a page number into the "Go to page:" box.
	 * If the user types in a page number, this method fires a {@link PageNavigationEvent}
	 * with the user requested page number.
	 * If the user types in a page number that is less than 1, error message is presented.
	 * If the user types in a page number that is greater than the current max page number, return the max
	 * and fire that.  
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
			
			// Zero and negative numbers get the same alert as non-numeric text. An empty box fails
			// in parseInt above.
			if(pageNumber <= 0)
			{
				Window.alert(validPageNumberMessage);
				return;
			}
			
			// make sure the page number requested is not greater than the max page number
			int totalPages = getTotalPages();
			// Clamped only when the total is known. For example, typing 12 with 5 pages fires 5
			// and rewrites the box to 5, so the box matches the page requested.
			if(totalPages > 0 && pageNumber > totalPages)
			{
				// set the text box to the total page number
				pageNumber = totalPages;
				setPageNumberText(pageNumber);
			}
			
			fireEvent(new PageNavigationEvent(pageNumber, getInput()));
		}
	}
	
	@Override
	/*
	 * Updates the page count label and image for the left
	 * and right buttons.
	 */
	protected void updatePageNavigationPanel()
	{
		int totalPages = getTotalPages();
		int currentPage = (getInput() != null) ? getInput().getPageNumber() : 1;
		// An unknown total is shown as "-" in the label.
		String pageCount = (totalPages <= 0) ? "-" : Integer.toString(totalPages);
		pageCountWidget.setText(MessageBundleUtil.getNeptuneLocaleLabel("pageOfTotal", messages.pageOfTotal(currentPage, pageCount), currentPage, pageCount));
		
		ImageResource image = null;
		boolean isLeftEnabled = (currentPage > 1) ? true : false;
		image = (isLeftEnabled) ? imageBundle.firstPageEnabled() : imageBundle.firstPageDisabled();
		leftLeftWidget.setResource(image);
		image = (isLeftEnabled) ? imageBundle.previousPageEnabled() : imageBundle.previousPageDisabled();
		leftWidget.setResource(image);
		
		// When the total is unknown, next and last stay enabled because the end cannot be
		// detected.
		boolean isRightEnabled = (totalPages <= 0 || currentPage < totalPages) ? true : false;
		image = (isRightEnabled) ? imageBundle.lastPageEnabled() : imageBundle.lastPageDisabled();
		rightRightWidget.setResource(image);
		image = (isRightEnabled) ? imageBundle.nextPageEnabled() : imageBundle.nextPageDisabled();
		rightWidget.setResource(image);
	}
	
	/* Determines the total number of pages for the current input, or -1 if it is not known */
	private int getTotalPages()
	{
		if(getInput() == null)
			return -1;
		
		int recordCount = getInput().getRecordCount();
		// A negative record count means the count is not known.
		if(recordCount < 0)
			return -1;
		
		int recordsPerPage = getInput().getPageSize();
		// Ceiling division: 45 records at 20 per page gives 2, plus 1 for the remainder, so 3
		// pages.
		int totalPages = recordCount / recordsPerPage;
		if(recordCount % recordsPerPage > 0)
			totalPages++;
		// An empty record set still counts as one page, so 0 records yields 1 rather than 0.
		if(totalPages <= 0)
			totalPages = 1;
		
		return totalPages;
	}
	
	
}
