package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.ListBox;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetConstants;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetMessages;
import com.sysavio.neptune.widgettoolkit.client.i18n.bundle.MessageBundleFactory;
import com.sysavio.neptune.widgettoolkit.client.i18n.common.MessageBundle;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.HasPageNavigationHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.HasPageResizeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.PageNavigationEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.PageNavigationHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.PageResizeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.PageResizeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.images.PageFeatureImages;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * An abstract composite widget that represents the main functionality for a typical pagination functionality.
 * 
 * It provides an interface to indicate the current page. It also provides ways
 * to modify the amount of entries per page (page size), as well as inputting a value to specific page number. 
 * 
 * This class implements both {@link HasPageResizeHandler} and {@link HasPageNavigationHandler}. The page size
 * and page number panels are provided by this class; the page navigation panel must be implemented by the sub-classes.
 *
 */
public abstract class PageWidget extends Composite implements HasPageResizeHandler, HasPageNavigationHandler
{
	
	/** The current input for this widget */
	protected PageFeature input;
	/** The base container to hold the three different panels that makeup this widget. */
	protected final HorizontalContainer container;
	/** The image bundle for this widget that contains all the images used. */
	protected final PageFeatureImages imageBundle;
	
	/** The panel representing the section for the page count and current page */
	protected HorizontalContainer pageNavigationPanel;
	/** The panel representing the change row size function for table */
	protected HorizontalContainer pageSizePanel;
	/** The listbox to display the different page sizes. */
	protected ListBox pageSizeListBox;
	
	/** The style name for this widget. */
	protected static final String STYLE_NAME = "nwt-PageFeatureWidget";
	/** The page number to display when the current page number is not available */
	protected static final int DEFAULT_PAGE_NUMBER = 1;
	
	/** The container for the "go to page:" **/
	protected HorizontalContainer gotoPagePanel;
	/** The text box widget for displaying the current page of the table */
	protected TextBoxWidget pageNumberWidget;
	
	/** The strings used in this class **/
	protected NeptuneWidgetConstants constants = GWT.create(NeptuneWidgetConstants.class);
	protected NeptuneWidgetMessages messages = GWT.create(NeptuneWidgetMessages.class);
	protected MessageBundle messageBundle = MessageBundleFactory.getMessageBundle();
	
	/**
	 * Default constructor. Initializes the container that this widget hold all the UI elements and styles everything.
	 */
	public PageWidget()
	{
		// Order matters here. imageBundle is assigned before initialize() because the subclass
		// panel builders read it. constants and messages are field initializers, so they are
		// already set when the panels are built.
		container = new HorizontalContainer();
		container.setStylePrimaryName(STYLE_NAME);

		// get the images that are part of this widget
		imageBundle = GWT.create(PageFeatureImages.class);
		
		// build the UI for this widget.
		initialize();
		
		// The container is wrapped only after initialize() has added all three panels.
		initWidget(container);
	}
	
	/**
	 * @return the current input for this widget
	 */
	public PageFeature getInput()
	{
		return input;
	}

	/**
	 * Set the input for this widget. The widget is not updated until {@link #refresh} is called.
	 * 
	 * @param input The input used to process this widget
	 * 
	 * @see #refresh
	 */
	public void setInput(PageFeature input)
	{
		// Nothing is redrawn here. Until refresh runs, the page size list and labels still reflect
		// the previous input.
		this.input = input;
	}
	
	@Override
	public HandlerRegistration addPageNavigationHandler(PageNavigationHandler handler)
	{
		// Listeners receive the PageNavigationEvent fired by the button and go-to-page handlers.
		return addHandler(handler, PageNavigationEvent.getType());
	}
	
	@Override
	public HandlerRegistration addPageResizeHandler(PageResizeHandler handler)
	{
		// Fired from handlePageSizeGridClick only when a different size is chosen.
		return addHandler(handler, PageResizeEvent.getType());
	}
	
	/**
	 * Refreshes the entire widget. This is the same as calling {@code updatePageNavigationPanel()},
	 * {@code updatePageSizePanel()} , and {@code updatePageNumberText()}
	 * 
	 * @see #updatePageNavigationPanel
	 * @see #updatePageSizePanel
	 * @see #updatePageNumberText
	 */
	public void refresh()
	{
		// The page size list is rebuilt first, so its item order matches the current input's
		// getPageSizes() before any selection is made.
		updatePageSizePanel();
		updatePageNavigationPanel();
		updatePageNumberText();
	}
	
	/**
	 * Allows the programmatical changing of the page number. It does not fire a {@link PageNavigationEvent} 
	 * with the given page number. This typically makes the text box display the page number given.
	 * 
	 * @param pageNumber - The page that we want displayed. {@code null} will blank out the text box.
	 */
	public void setPageNumberText(Integer pageNumber)
	{
		// Null blanks the box. No navigation event is fired either way.
		String text = (pageNumber == null) ? "" : pageNumber.toString();
		pageNumberWidget.setText(text);
	}
	
	/*
	 * Update the current page number text box. The page number is obtained from the
	 * current {@link PageFeature}. {@code DEFAULT_PAGE_NUMBER} is used if the
	 * current input is {@code null}. 
	 */
	private void updatePageNumberText()
	{
		// With no input, the box shows DEFAULT_PAGE_NUMBER, which is 1.
		int pageNumber = (getInput() != null) ? getInput().getPageNumber() : DEFAULT_PAGE_NUMBER;
		setPageNumberText(pageNumber);
	}
	
	/*
	 * Updates the page size selection in the ListBox based on the
	 * page size selection list and page size found in the current
	 * input.
	 */
	private void updatePageSizePanel()
	{
		// A null input and a null size array both give an empty list.
		int[] pageSizes = (getInput() != null) ? getInput().getPageSizes() : new int[0];
		int pageSizesCount = (pageSizes != null) ? pageSizes.length : 0;
		int size = (getInput() != null) ? getInput().getPageSize() : 0;
		
		// The list is rebuilt only when the sizes change. Otherwise the existing items
		// are kept as they are.
		if(!pageSizeListMatches(pageSizes, pageSizesCount))
		{
			// rebuild the listbox
			pageSizeListBox.clear();
			for(int i=0; i<pageSizesCount; i++)
				pageSizeListBox.addItem(String.valueOf(pageSizes[i]));
		}
		
		// If the current size is not in the list, the previous selection is left unchanged.
		int selectedIndex = (pageSizes != null) ? indexOf(pageSizes, size) : -1;
		if(selectedIndex != -1)
			pageSizeListBox.setSelectedIndex(selectedIndex);
	}
	
	/*
	 * Returns true if the list box holds exactly the given page sizes, in the same order.
	 */
	private boolean pageSizeListMatches(int[] pageSizes, int pageSizesCount)
	{
		if(pageSizeListBox.getItemCount() != pageSizesCount)
			return false;
		for(int i=0; i<pageSizesCount; i++)
		{
			if(!pageSizeListBox.getItemText(i).equals(String.valueOf(pageSizes[i])))
				return false;
		}
		return true;
	}
	
	/*
	 * Returns the first index in the given array of the set value, or -1 if the value is not present in the array.
	 */
	private int indexOf(int[] pageSizeArr, int pageSize)
	{
		// Returns the first match, so duplicate sizes select the earliest entry.
		for(int i=0; i<pageSizeArr.length; i++)
		{
			if(pageSizeArr[i] == pageSize)
				return i;
		}
		
		return -1;
	}
	
	/*
	 * Build the panel the displays and handles user page size selections.
	 */
	private HorizontalContainer buildPageSizePanel()
	{
		HorizontalContainer panel = new HorizontalContainer();
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		
		LabelWidget suffixLabel = new LabelWidget(MessageBundleUtil.getNeptuneLocaleLabel("rowsPerPage", constants.rowsPerPage()));
		suffixLabel.setStyleName("table-general-text");
		panel.add(suffixLabel);
		
		pageSizeListBox = new ListBox();
		pageSizeListBox.setStyleName("table-nav-pageSizeTable");
		pageSizeListBox.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event)
			{
				handlePageSizeGridClick(event);
			}
		});
		panel.add(pageSizeListBox);
		
		panel.setSpacing(3);
		return panel;
	}
	
	/**
	 * Handles the case where a user chooses a different page size.
	 * If a new page size is selected, it fires a {@link PageResizeEvent} with the selected size.
	 * 
	 * @param event 
	 */
	private void handlePageSizeGridClick(ChangeEvent event)
	{
		if(getInput() == null)
			return;
		
		// get the page size that was selected
		int clickedCellIndex = pageSizeListBox.getSelectedIndex();
		// The list index maps directly onto getPageSizes(), so the list items must be in the same
		// order as that array. refresh keeps them in step.
		int size = getInput().getPageSizes()[clickedCellIndex];
		// Reselecting the size already in use fires nothing.
		if(size == getInput().getPageSize())
			return;
		
		fireEvent(new PageResizeEvent(size, getInput()));
	}
	
	/**
	 * Initializes this widget. Initializing this widget represents the following steps:
	 * <ol>
	 * 	<li>Spacing between the three different panels</li>
	 * 	<li>Alignment of the three different panels</li>
	 * 	<li>The width for each panel, relative to the container</li>
	 * </ol>
	 * 
	 * Sub-classes must provide how the page navigation panel is constructed.
	 */
	protected void initialize()
	{
		// The three cells split the width 50/40/10 percent: navigation, page size, then
		// go-to-page.
		container.setSpacing(15);
		container.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		container.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		
		// pagenavigation panel
		pageNavigationPanel = buildPageNavigationPanel();
		// buildPageNavigationPanel is a subclass hook run during construction, before the
		// subclass's own fields are initialized.
		container.add(pageNavigationPanel);
		container.setCellHorizontalAlignment(pageNavigationPanel, HasHorizontalAlignment.ALIGN_RIGHT);
		container.setCellWidth(pageNavigationPanel, "50%");
		
		// page panel
		pageSizePanel = buildPageSizePanel();
		container.add(pageSizePanel);
		container.setCellHorizontalAlignment(pageSizePanel, HasHorizontalAlignment.ALIGN_RIGHT);
		container.setCellWidth(pageSizePanel, "40%");
		
		// go to page panel
		gotoPagePanel = buildGotoPagePanel();
		container.add(gotoPagePanel);
		container.setCellHorizontalAlignment(gotoPagePanel, HasHorizontalAlignment.ALIGN_RIGHT);
		container.setCellWidth(gotoPagePanel, "10%");
	}
	
	/*
	 * Build the panel the displays and handles user page navigation through specifying the page number.
	 */
	private HorizontalContainer buildGotoPagePanel()
	{
		HorizontalContainer panel = new HorizontalContainer();
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		
		LabelWidget gotoPageLabelWidget = new LabelWidget(MessageBundleUtil.getNeptuneLocaleLabel("goToPage", constants.goToPage()));
		gotoPageLabelWidget.setStyleName("table-general-text");
		panel.add(gotoPageLabelWidget);
		
		pageNumberWidget = new TextBoxWidget();
		// Five characters cap typed input at 99999, well inside int range, so parseInt cannot
		// overflow on typed digits.
		pageNumberWidget.setMaxLength(5);
		pageNumberWidget.setVisibleLength(2);
		pageNumberWidget.setStyleName("table-general-textbox");
		pageNumberWidget.addKeyPressHandler(new KeyPressHandler()
		{
			public void onKeyPress(KeyPressEvent event)
			{
				handlePageNumberKeyPress(event);
			}
		});
		panel.add(pageNumberWidget);
		
		return panel;
	}
	
	/**
	 * Builds the panel to display in the center of the {@code PageWidget}. This is the 
	 * widget that contains the paging widgets that is use to page through the data.
	 * 
	 * @return The panel containing the paging widgets
	 */
	protected abstract HorizontalContainer buildPageNavigationPanel();
	
	/**
	 * Updates the different widgets that make up the page navigation panel.
	 */
	protected abstract void updatePageNavigationPanel();
	
	/**
	 * Handles the keypress events of typing in a page number into the "Go to page:" box.
	 * If the user types in a page number, the {@code PageWidget} fires a {@link PageNavigationEvent}.
	 * 
	 * @param event - the {@code KeyPressEvent} of the event.
	 */
	protected abstract void handlePageNumberKeyPress(KeyPressEvent event);
	
}
