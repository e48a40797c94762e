package com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * A Widget which displays a content area that dynamically resizes according to the browser window's size.
 * May have 1 or more tabs.
 * Messages are shown through a {@link MessageArea}.
 */
public class ResizableContainer extends Composite implements IResizable, IMessageListener {
	
	/**
	 * Name of the anchor parameter that identifies a tab by its TabTitle.
	 */
	public static final String ANCHOR_TAB_PORTION_PARAMETER_NAME = "tab";
	
	/**
	 * Height (in pixels) reserved above this widget for the header menu.
	 */
	protected static final int CMS_HEADER_MENU_SIZE_PX = 115;
	
	/**
	 * Height (in pixels) left free below this widget.
	 */
	protected static final int BOTTOM_OFFSET_PX = 20;
	
	/**
	 * Horizontal margin (in pixels) subtracted from the window width in DualPanel mode.
	 */
	protected static final int HORIZONTAL_MARGIN_PX = 40;
	
	/**
	 * Indicates the minimum width (in pixels) this ResizableContainer supports in DualPanel mode.
	 * */
	protected static final int RESIZABLE_CONTAINER_MIN_WIDTH = 975;
	
	/**
	 * Controls the style used to display this ResizableContainer.
	 */
	protected static final String STYLE_NAME_MAIN_CONTAINER = "nwt-reszc";
	/**
	 * Controls the style used to display the {@link MessageArea} used inside this ResizableContainer.
	 */
	protected static final String STYLE_NAME_MESSAGE_AREA = "nwt-reszc-messageArea";
	/**
	 * Controls the style used to display the TabContainer used inside this ResizableContainer.
	 */
	protected static final String STYLE_NAME_TAB_CONTAINER = "nwt-reszc-tabContainer";
	/**
	 * Controls the style used to display the {@link ScrollContainer} used inside this ResizableContainer.
	 */
	protected static final String STYLE_NAME_SCROLL_CONTAINER = "nwt-reszc-scrollContainer";
	/**
	 * Controls the style used to display the {@link HorizontalContainer} used to hold the buttons
	 * used inside this ResizableContainer.
	 */
	protected static final String STYLE_NAME_BUTTONS_CONTAINER = "cms_button_container";
	/**
	 * Controls the style used to display the {@link HorizontalContainer} that holds
	 * the left and right widgets in DualPanel mode.
	 */
	protected static final String STYLE_NAME_HORIZONTAL_CONTAINER = "nwt-reszc-horizontalContainer";
	/**
	 * Controls the style used to display the left-hand-side {@link ScrollContainer}
	 * in DualPanel mode.
	 */
	protected static final String STYLE_NAME_LEFT_SCROLL_CONTAINER = "nwt-reszc-leftScrollContainer";
	/**
	 * Controls the style used to display the right-hand-side {@link ScrollContainer}
	 * in DualPanel mode.
	 */
	protected static final String STYLE_NAME_RIGHT_SCROLL_CONTAINER = "nwt-reszc-rightScrollContainer";
	
	/**
	 * The main VerticalContainer responsible for holding all other widgets inside. Renders everything.
	 * */
	protected VerticalContainer mainContainer;
	/**
	 * The MessageArea used to display information/error messages.
	 * */
	protected MessageArea messageArea;
	/**
	 * The TabContainer used to display tabs if any exist.
	 * */
	protected TabContainer tabContainer;
	/**
	 * The original Widget being used as the 'contents' of this widget.
	 * This Content Widget will be used as the contents of the first configured tab.
	 */
	protected Widget content;
	/**
	 * Content is wrapped into the nonTabScrollContainer before being placed into the mainContainer.
	 * */
	protected ScrollContainer nonTabScrollContainer;
	/**
	 * Holds the bottom widgets (buttons, etc.) when this ResizableContainer has no tabs.
	 */
	protected HorizontalContainer nonTabButtonsContainer;
	
	/**
	 * Used to remove the onResize handler when the widget is hidden from the browser's view.
	 * */
	protected HandlerRegistration windowRegistration = null;
	
	/**
	 * The title of the first tab.
	 * If tabTitle is null, then the tabbed functionality of this Widget is disabled.
	 */
	protected String tabTitle;
	/**
	 * The prefix of the URL that will be used by this browser page.
	 */
	protected String anchorPrefix;
	
	/**
	 * The amount by which the ResizableContainer should be separated vertically from the top of the window.
	 * Default value is 0px.
	 */
	protected int offsetHeight = 0;
	
	/**
	 * The amount by which the ResizableContainer should be separated horizontally from the left of the window.
	 * Default value is 0px.
	 */
	protected int offsetWidth = 0;
	
	/**
	 * Indicates whether or not this ResizableContainer has tabs.
	 */
	protected boolean hasTabs = false;
	
	/**
	 * The resizable tabs of this container, in tab order.
	 * */
	protected List<ResizableTab> resizableTabs = new ArrayList<ResizableTab>();
	
	/**
	 * The indicator of which tab is currently selected
	 */
	protected int selectedTabIndex = 0;
	
	/**
	 * A list of those widgets (if any) that should be used to calculate this container's new height
	 * upon resizing.
	 */
	protected List<Widget> heightOffsettingWidgets = new ArrayList<Widget>();
	
	/**
	 * A list of those widgets (if any) that should be used to calculate this container's new width
	 * upon resizing.
	 */
	protected List<Widget> widthOffsettingWidgets = new ArrayList<Widget>();

	/**
	 * Creates a ResizableContainer that will show the provided tabContent and tabTitle inside a tab.
	 * @param tabContent the contents of the tab.
	 * @param tabTitle the (pretty) title of the tab.
	 * @param anchorPrefix the URL prefix that will point to this page.
	 */
	public ResizableContainer(Widget tabContent, String tabTitle, String anchorPrefix) {
		this(tabContent, tabTitle, anchorPrefix, null);
	}

	/**
	 * Constructs a ResizableContainer which uses the provided extMessageArea to render messages
	 * from the contents. Useful when sharing 1 Message Area for this ResizableContainer and for other widgets
	 * in the same rendered HTML page.
	 * @param tabContent
	 * @param tabTitle
	 * @param anchorPrefix
	 * @param extMessageArea Allows for an 'external' MessageArea widget to be specified in order that multiple widgets
	 * can reuse the same Message Area. If null, a new MessageArea is created.
	 */
	public ResizableContainer(Widget tabContent, String tabTitle, String anchorPrefix, MessageArea extMessageArea) {
		this.content = tabContent;
		this.tabTitle = tabTitle;
		this.anchorPrefix = anchorPrefix;
		this.messageArea = extMessageArea;
		
		if (content == null) {
			throw new RuntimeException("Widget content cannot be null");
		} else if (content instanceof IMessageEmitter) {
			// Messages emitted by the content go to this container's message area and trigger a
			// resize.
			IMessageEmitter messageEmitter = (IMessageEmitter)content;
			messageEmitter.registerMessageListener(this);
		}
		
		// hasTabs is fixed here for the lifetime of the container. A non-null title turns on tab
		// mode, and every tab method throws otherwise. A blank title still sets hasTabs but is
		// then rejected by the ResizableTab constructor.
		if (tabTitle != null) {
			hasTabs = true;
		}

		//Set up this ResizableContainer's contents
		mainContainer = new VerticalContainer();
		
		//Create default MessageArea if an external one was not initially specified.
		if (this.messageArea == null) {
			this.messageArea = new MessageArea();
		}
		// Added first so that the message area sits above the tabs or the content.
		mainContainer.add(messageArea);
		mainContainer.addStyleName(STYLE_NAME_MAIN_CONTAINER) ;
		messageArea.addStyleName(STYLE_NAME_MESSAGE_AREA);

		if (hasTabs) {
			tabContainer = new TabContainer();
			mainContainer.add(tabContainer);
			tabContainer.addStyleName(STYLE_NAME_TAB_CONTAINER);

			//Make sure we update the state of all ResizableTabs' ScrollPanels when tabs switch
			tabContainer.addSelectionHandler(new SelectionHandler<Integer>() {

				@Override
				public void onSelection(SelectionEvent<Integer> event) {
					// Stored before the loop because updateSize() resizes the tab at this index.
					// Only the newly selected tab gets setSelected(true), which clears the message
					// area and recomputes its height; setSelected(false) does nothing.
					selectedTabIndex = event.getSelectedItem();
					for (int i = 0; i < resizableTabs.size(); i++) {
						resizableTabs.get(i).setSelected(i == event.getSelectedItem());
					}
				}
			});
			
			// The tab list is empty at this point, so this always creates a new tab at index 0
			// before it is selected.
			addTab(tabContent, tabTitle);
			tabContainer.selectTab(0);
		} else {
			nonTabScrollContainer = new ScrollContainer();
			nonTabScrollContainer.setWidget(tabContent);
			mainContainer.add(nonTabScrollContainer);
			
			//Without tabs, the button container sits directly in the main container.
			nonTabButtonsContainer = new HorizontalContainer();
			mainContainer.add(nonTabButtonsContainer);
			nonTabButtonsContainer.addStyleName(STYLE_NAME_BUTTONS_CONTAINER);
		}
		// initWidget must run before init(), which schedules a resize of the rendered widget.
		initWidget(mainContainer);
		
		init();
	}
	
	/**
	 * Constructor to display the left and right widgets side by side.
	 *  
	 * @param tabContent1 the left widget
	 * @param tabContent2 the right widget
	 * @param tabTitle
	 * @param anchorPrefix
	 */
	public ResizableContainer(Widget tabContent1, Widget tabContent2, String tabTitle, String anchorPrefix) {
		this(tabContent1, tabContent2, tabTitle, anchorPrefix, null);
	}
	
	public ResizableContainer(Widget leftContent, Widget rightContent, String tabTitle, String anchorPrefix, MessageArea extMessageArea) {
		// content is not assigned in this constructor, so getContent() returns null for a
		// dual-panel container.
		this.tabTitle = tabTitle;
		this.anchorPrefix = anchorPrefix;
		this.messageArea = extMessageArea;
		
		if (leftContent == null) {
			throw new RuntimeException("Widget content cannot be null");
		}
		if (rightContent == null) {
			throw new RuntimeException("Widget content cannot be null");
		}
		
		if (tabTitle != null) {
			hasTabs = true;
		}
		
		if (leftContent instanceof IMessageEmitter) {
			IMessageEmitter messageEmitter = (IMessageEmitter)leftContent;
			messageEmitter.registerMessageListener(this);
		}
		if (rightContent instanceof IMessageEmitter) {
			IMessageEmitter messageEmitter = (IMessageEmitter)rightContent;
			messageEmitter.registerMessageListener(this);
		}

		//Set up this ResizableContainer's contents
		mainContainer = new VerticalContainer();
		
		//Create default MessageArea if an external one was not initially specified.
		if (this.messageArea == null) {
			this.messageArea = new MessageArea();
		}
		mainContainer.add(messageArea);
		mainContainer.addStyleName(STYLE_NAME_MAIN_CONTAINER) ;
		messageArea.addStyleName(STYLE_NAME_MESSAGE_AREA);

		if (hasTabs) {
			tabContainer = new TabContainer();
			mainContainer.add(tabContainer);
			tabContainer.addStyleName(STYLE_NAME_TAB_CONTAINER);

			//Make sure we update the state of all ResizableTabs' ScrollPanels when tabs switch
			tabContainer.addSelectionHandler(new SelectionHandler<Integer>() {

				@Override
				public void onSelection(SelectionEvent<Integer> event) {
					selectedTabIndex = event.getSelectedItem();
					for (int i = 0; i < resizableTabs.size(); i++) {
						resizableTabs.get(i).setSelected(i == event.getSelectedItem());
					}
				}
			});
			
			addTab(leftContent, rightContent, tabTitle);
			tabContainer.selectTab(0);
		} else {
			HorizontalContainer nonTabHorizontalContainer = new HorizontalContainer();
			ScrollContainer nonTabLeftScrollContainer = new ScrollContainer();
			ScrollContainer nonTabRightScrollContainer = new ScrollContainer();
			nonTabLeftScrollContainer.setWidget(leftContent);
			nonTabRightScrollContainer.setWidget(rightContent);
			nonTabHorizontalContainer.add(nonTabLeftScrollContainer);
			nonTabHorizontalContainer.add(nonTabRightScrollContainer);
			nonTabScrollContainer = new ScrollContainer();
			nonTabScrollContainer.setWidget(nonTabHorizontalContainer);
			mainContainer.add(nonTabScrollContainer);
			
			//Without tabs, the button container sits directly in the main container.
			nonTabButtonsContainer = new HorizontalContainer();
			mainContainer.add(nonTabButtonsContainer);
			nonTabButtonsContainer.addStyleName(STYLE_NAME_BUTTONS_CONTAINER);
		}
		initWidget(mainContainer);
		
		init();
	}

	
	public TabContainer getTabContainer() {
		return tabContainer;
	}

	public HorizontalContainer getNonTabButtonsContainer() {
		return nonTabButtonsContainer;
	}

	public MessageArea getMessageArea() {
		return messageArea;
	}

	public Widget getContent() {
		return content;
	}

	public String getAnchorPrefix() {
		return anchorPrefix;
	}

	public void setAnchorPrefix(String anchorPrefix) {
		this.anchorPrefix = anchorPrefix;
	}

	/**
	 * Returns the current offset height for this container.
	 * 
	 * @return int value of the height offset
	 */
	@Override
	public int getOffsetHeight() {
		// Overrides the GWT method that normally returns the rendered height. Callers get the
		// configured top offset instead of this widget's DOM height.
		return offsetHeight;
	}

	/**
	 * Sets the vertical offset of this ResizableContainer.
	 * This way, top-aligning content can still be easily accomplished while still using
	 * this ResizableContainer.
	 * After calling this method, it is usually a good idea to call updateSize().
	 * @param offsetHeight
	 */
	public void setOffsetHeight(int offsetHeight) {
		// Does not resize by itself. The new value takes effect at the next updateSize(), whether
		// that is called directly, by a window resize or by a message change.
		this.offsetHeight = offsetHeight;
	}

	/**
	 * Adds the Widget 'content' to this ResizableContainer as a new tab using the title
	 * specified by 'tabTitle'.
	 * If a tab with the same tabTitle already exists, that existing tab is reused instead.
	 * Throws if tabTitle is null or this ResizableContainer has no tabs.
	 * @param content
	 * @param tabTitle
	 */
	public void addTab(Widget content, String tabTitle) {
		if (content == null) {
			throw new RuntimeException("Widget content cannot be null");
		} else if (content instanceof IMessageEmitter) {
			IMessageEmitter messageEmitter = (IMessageEmitter)content;
			messageEmitter.registerMessageListener(this);
		}
		
		if (tabTitle == null) {
			throw new RuntimeException("String tabTitle cannot be null");
		}
		if (hasTabs) {
			ResizableTab exisitingResizableTab = getResizableTab(tabTitle);
			ResizableTab resizableTab = null;
			// When the title already exists, the existing tab is reused and the content passed in
			// is not placed anywhere. It has already been registered as a message emitter above.
			if (exisitingResizableTab != null) {
				resizableTab = exisitingResizableTab;
			} else {
				resizableTab = new ResizableTab(content, tabTitle);
			}
			
			addResizableTab(resizableTab);
		} else {
			throw new RuntimeException("This ResizableContainer does not have tabs");
		}
	}
	
	
	/**
	 * Adds the two Widget 'leftContent' and 'rightContent' to this ResizableContainer as a new tab using the title
	 * specified by 'tabTitle'.
	 * If a tab with the same tabTitle already exists, that existing tab is reused instead.
	 * Throws if tabTitle is null or this ResizableContainer has no tabs.
	 * @param leftContent
	 * @param rightContent
	 * @param tabTitle
	 */
	
	public void addTab(Widget leftContent, Widget rightContent, String tabTitle) {
		if (leftContent == null) {
			throw new RuntimeException("Left Content Widget cannot be null");
		}
		if (rightContent == null) {
			throw new RuntimeException("Right Content Widget cannot be null");
		}
		if (leftContent instanceof IMessageEmitter) {
			IMessageEmitter messageEmitter = (IMessageEmitter)leftContent;
			messageEmitter.registerMessageListener(this);
		}
		if (rightContent instanceof IMessageEmitter) {
			IMessageEmitter messageEmitter = (IMessageEmitter)rightContent;
			messageEmitter.registerMessageListener(this);
		}
		
		if (tabTitle == null) {
			throw new RuntimeException("String tabTitle cannot be null");
		}
		if (hasTabs) {
			ResizableTab exisitingResizableTab = getResizableTab(tabTitle);
			ResizableTab resizableTab = null;
			if (exisitingResizableTab != null) {
				resizableTab = exisitingResizableTab;
			} else {
				resizableTab = new DualPanelResizableTab (leftContent, rightContent, tabTitle);
			}
			
			addResizableTab(resizableTab);
		} else {
			throw new RuntimeException("This ResizableContainer does not have tabs");
		}
	}
	
	/**
	 * Adds the 'button' button to the ResizableTab identified by 'tabTitle'
	 * @param tabTitle
	 * @param button
	 */
	public void addButton(String tabTitle, ButtonWidget button) {
		addBottomWidget(tabTitle, button);
	}
	
	/**
	 * Adds the provided Widget to the bottom side of this ResizableContainer. Useful for displaying buttons, links,
	 * labels, etc.
	 * @param tabTitle
	 * @param Widget
	 */
	public void addBottomWidget(String tabTitle, Widget Widget) {
		if (hasTabs) {
			ResizableTab resizableTab = getResizableTab(tabTitle);
			
			if (resizableTab != null) {
				resizableTab.buttonsContainer.add(Widget);
			} else {
				throw new RuntimeException("No tab with tabTitle '" + tabTitle + "' exists");
			}
		} else {
			// Without tabs, tabTitle is ignored and the widget goes into the single buttons
			// container.
			nonTabButtonsContainer.add(Widget);
		}
	}
	
	/**
	 * Selects the tab located in the index specified by 'tabIndex'
	 * @param tabIndex
	 */
	public void selectTab(int tabIndex) {
		if (hasTabs) {
			// The index range is checked against resizableTabs, which mirrors the tab container's
			// order.
			if (tabIndex >= 0 && tabIndex < resizableTabs.size()) {
				tabContainer.selectTab(tabIndex);
			} else {
				throw new RuntimeException("No tab with tabIndex " + tabIndex + " exists");
			}
		} else {
			throw new RuntimeException("This ResizableContainer does not have tabs");
		}
	}

	/**
	 * Selects the tab identified by 'tabTitle'
	 * @param tabTitle
	 */
	public void selectTab(String tabTitle) {
		if (hasTabs) {
			int tabIndex = this.getTabIndex(tabTitle);
			
			if (tabIndex >= 0) {
				tabContainer.selectTab(tabIndex);
			} else {
				throw new RuntimeException("No tab with tabTitle '" + tabTitle + "' exists");
			}
		} else {
			throw new RuntimeException("This ResizableContainer does not have tabs");
		}
	}
	
	/**
	 * Returns the button container by identified by 'tabTitle'
	 * @param tabTitle
	 * @return the container which contains the buttons specified in the tab
	 */
	public HorizontalContainer getButtonsContainer(String tabTitle) {
		if (hasTabs) {
			ResizableTab resizableTab = getResizableTab(tabTitle);
			
			if (resizableTab != null) {
				return resizableTab.buttonsContainer;
			} else {
				throw new RuntimeException("No tab with tabTitle '" + tabTitle + "' exists");
			}
		} else {
			throw new RuntimeException("This ResizableContainer does not have tabs");
		}
	}


	/**
	 * Recalculates the vertical size of the content area so that it
	 * still gives way to the rest of the other widgets which appear in a page.
	 */
	@Override
	public void updateSize() {
		if (hasTabs) {
			//If tabs exist, only the selected tab is resized:
			if (!resizableTabs.isEmpty()) {
				resizableTabs.get(selectedTabIndex).updateScrollPanelSize();
			}
		} else {
			//If tabs don't exist.
			updateNonTabScrollContainerSize();
		}
	}
	
	/**
	 * Registers the specified Widget 'w' to this ResizableContainer as one
	 * of those widgets that should be taken into account when altering this
	 * ResizableContainer's height upon resizes.
	 * @param w
	 */
	public void addHeightOffsettingWidget(Widget w) {
		if (w != null) {
			// Null is ignored. Adding the same widget twice subtracts its height twice.
			heightOffsettingWidgets.add(w);
		}
	}
	
	/**
	 * Registers the specified Widget 'w' to this ResizableContainer as one
	 * of those widgets that should be taken into account when altering this
	 * ResizableContainer's width upon resizes.
	 * @param w
	 */
	public void addWidthOffsettingWidget(Widget w) {
		if (w != null) {
			widthOffsettingWidgets.add(w);
		}
	}
	
	/**
	 * Returns the Left Content Width Percentage of the ResizableContainer
	 * @param tabTitle
	 */
	public int getLeftContentWidthPercentage(String tabTitle) {
		int leftContentWidthPercentage = 0;
		ResizableTab resizableTab = getResizableTab(tabTitle);
		
		if (resizableTab != null) {
			// Single-panel tabs report 0 rather than throwing; only an unknown title throws.
			if (resizableTab instanceof DualPanelResizableTab) {
				DualPanelResizableTab dualPanelResizableTab = (DualPanelResizableTab) resizableTab;
				leftContentWidthPercentage = dualPanelResizableTab.getLeftContentWidthPercentage();
			}
		} else {
			throw new RuntimeException("No tab with tabTitle " + tabTitle + " exists.");
		}
		return leftContentWidthPercentage;
	}

	/**
	 * Sets the Left Content Width Percentage of the ResizableContainer
	 * @param tabTitle
	 * @param leftContentWidthPercentage share of the width given to the left content, clamped to 0..100.
	 */
	
	public void setLeftContentWidthPercentage(String tabTitle, int leftContentWidthPercentage) {
		ResizableTab resizableTab = getResizableTab(tabTitle);
		
		if (resizableTab != null) {
			// For a single-panel tab the value is ignored.
			if (resizableTab instanceof DualPanelResizableTab) {
				DualPanelResizableTab dualPanelResizableTab = (DualPanelResizableTab) resizableTab;
				dualPanelResizableTab.setLeftContentWidthPercentage(leftContentWidthPercentage);
			}
		} else {
			throw new RuntimeException("No tab with tabTitle " + tabTitle + " exists.");
		}
	}
	
	/**************************************
	 * Redistribution of MessageArea
	 * methods.
	 *************************************/

	/**
	 * Shows the given info message
	 * using this ResizableContainer's {@link MessageArea}
	 * @param infoMessage
	 */
	@Override
	public void setInfoMessage(String infoMessage) {
		messageArea.setInfoMessage(infoMessage);
		// The message area's height changes with its content and is subtracted from the scroll
		// area's height, so the size is recomputed after every message change.
		updateSize();
	}
	
	/**
	 * Shows the given error message
	 * using this ResizableContainer's {@link MessageArea}
	 * @param errorMessage
	 */
	@Override
	public void setErrorMessage(String errorMessage) {
		messageArea.setErrorMessage(errorMessage);
		updateSize();
	}
	
	/**
	 * @see MessageArea#setErrorHTML(String)
	 * @param errorHTML
	 */
	@Override
	public void setErrorHTML(String errorHTML) {
		messageArea.setErrorHTML(errorHTML);
		updateSize();
	}
	
	/**
	 * Clears the contents of this ResizableContainer's {@link MessageArea}
	 */
	@Override
	public void reset() {
		messageArea.reset();
		// Recomputed after clearing for the same reason as in setInfoMessage.
		updateSize();
	}
	
	/**************************************
	 * Redistribution of TabContainer
	 * methods.
	 *************************************/
	
	/**
	 * @see com.google.gwt.event.logical.shared.HasSelectionHandlers#addSelectionHandler(SelectionHandler)
	 * @param handler the SelectionHandler<Integer>
	 */
	public void addSelectionHandler(SelectionHandler<Integer> handler) {
		if (hasTabs) {
			tabContainer.addSelectionHandler(handler);
		} else {
			throw new RuntimeException("This ResizableContainer does not have tabs");
		}
	}
	
	/**
	 * @see com.google.gwt.user.client.ui.TabBar#setTabEnabled(int, boolean)
	 * @param tabTitle
	 * @param state
	 */
	public void setTabEnabled(String tabTitle, boolean state) {
		if (hasTabs) {
			tabContainer.getTabBar().setTabEnabled(getTabIndex(tabTitle), state);
		} else {
			throw new RuntimeException("This ResizableContainer does not have tabs");
		}
	}
	
	/**
	 * Removes the tab whose index is equal to 'index'. After a successful removal
	 * the first tab is selected.
	 * @param index
	 * @return whether the tab was removed from the TabContainer
	 */
	public boolean removeTab(int index) {
		boolean removeSuccessful = false;
		
		if (hasTabs) {
			int size = resizableTabs.size();
			
			if (index >= 0 && index < size) {
				// The list entry is removed before tabContainer.remove, which keeps both in the
				// same order when the removal succeeds. Selecting tab 0 afterwards goes through
				// the selection handler, which resets selectedTabIndex so that updateSize() does
				// not read a removed index.
				resizableTabs.remove(index);
				removeSuccessful = tabContainer.remove(index);
				if (removeSuccessful && !resizableTabs.isEmpty()) {
					//Go with the first tab no matter what
					tabContainer.selectTab(0);
				}
			} else {
				throw new RuntimeException("No tab with index " + index + " exists");
			}
		} else {
			throw new RuntimeException("This ResizableContainer does not have tabs");
		}
		return removeSuccessful;
	}
	
	/**
	 * Removes the first tab identified by 'tabTitle' from this ResizableContainer.
	 * After a successful removal the first tab is selected.
	 * @param tabTitle
	 * @return whether the tab was removed from the TabContainer
	 */
	public boolean removeTab(String tabTitle) {
		boolean removeSuccessful = false;
		
		if (hasTabs) {
			int tabIndex = getTabIndex(tabTitle);
			
			if (tabIndex >= 0) {
				removeSuccessful = removeTab(tabIndex);
			} else {
				throw new RuntimeException("No tab with tabTitle '" + tabTitle + "' exists");
			}
		} else {
			throw new RuntimeException("This ResizableContainer does not have tabs");
		}
		return removeSuccessful;
	}
	
	/**
	 * Changes the title of the tab located at 'tabIndex' to become 'newTabTitle'.
	 * The tab keeps its position and contents.
	 * This only changes the tab's title, but will not modify the anchor in the URL.
	 * @param tabIndex
	 * @param newTabTitle
	 */
	public void renameTab(int tabIndex, String newTabTitle) {
		if (hasTabs) {
			int size = resizableTabs.size();
			
			if (tabIndex >= 0 && tabIndex < size) {
				// Removing and re-inserting at the same index keeps the list and the tab container
				// in step. The title is changed in between because insert labels the tab from
				// getTabTitle(). Unlike addTab, newTabTitle is not checked here; with duplicate
				// titles, lookups by title find the first one.
				ResizableTab resizableTab = resizableTabs.remove(tabIndex);
				tabContainer.remove(tabIndex);
				
				resizableTab.setTabTitle(newTabTitle);
				
				resizableTabs.add(tabIndex, resizableTab);
				tabContainer.insert(resizableTab.getVerticalContainer(), resizableTab.getTabTitle(), tabIndex);
			} else {
				throw new RuntimeException("No tab with index " + tabIndex + " exists");
			}
		} else {
			throw new RuntimeException("This ResizableContainer does not have tabs");
		}
	}
	
	/**
	 * Changes the title of the tab identified by 'oldTabTitle' to become 'newTabTitle'.
	 * The tab keeps its position and contents.
	 * This only changes the tab's title, but will not modify the anchor in the URL.
	 * @param oldTabTitle
	 * @param newTabTitle
	 */
	public void renameTab(String oldTabTitle, String newTabTitle) {
		if (hasTabs) {
			int tabIndex = getTabIndex(oldTabTitle);
			
			if (tabIndex >= 0) {
				renameTab(tabIndex, newTabTitle);
			} else {
				throw new RuntimeException("Cannot rename because " +
						"no tab with tabTitle '" + oldTabTitle + "' exists");
			}
		} else {
			throw new RuntimeException("This ResizableContainer does not have tabs");
		}
	}
	
	/**************************************
	 * Helper methods.
	 *************************************/
	
	/**
	 * Gets the ResizableContainer in the correct rendering state for its
	 * first use.
	 */
	protected void init() {
		//Make sure the size of the messageArea and the tab are correctly set for this viewing area.
		messageArea.reset();
		
		//Compute the initial size once, after a delay, so that all elements are rendered first.
		Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
		    @Override
		    public boolean execute() {
		      // Runs once, because returning false stops the repeating command. The 500ms wait
		      // lets the message area, tab bar and buttons render first, since offset heights read
		      // 0 for elements not yet laid out.
		      updateSize();
		      return false;
		    }
		}, 500);
	}
	
	/**
	 * Adds the resizableTab as a new tab to the tabContainer
	 * under the name specified by resizableTab.getTabTitle()
	 * @param resizableTab
	 */
	protected void addResizableTab(ResizableTab resizableTab) {
		if (hasTabs) {
			// resizableTabs must stay in the same order as the tabs in tabContainer, because list
			// indexes are passed straight to tabContainer in selectTab, removeTab and renameTab.
			// An existing tab is moved to the end so that its list position matches the add below,
			// which appends.
			if (!resizableTabs.contains(resizableTab)) {
				resizableTabs.add(resizableTab);
			} else {
				//Move the existing tab to the end of the list.
				int origIndex = resizableTabs.indexOf(resizableTab);
				int size = resizableTabs.size();
				
				if (origIndex >= 0) {
					int finalIndex = size - 1;
					ResizableTab preExistingResizableTab = resizableTabs.remove(origIndex);
					resizableTabs.add(finalIndex, preExistingResizableTab);
				}
			}
			tabContainer.add(resizableTab.getVerticalContainer(), resizableTab.getTabTitle());
			// Every add selects the first tab, so adding tabs always leaves index 0 visible. The
			// selection handler then updates selectedTabIndex and resizes that tab.
			tabContainer.selectTab(0);
		} else {
			throw new RuntimeException("This ResizableContainer does not have tabs");
		}
	}
	
	/**
	 * Returns the ResizableTab located at 'index' inside this
	 * ResizableContainer, or null if index is negative.
	 * @param index
	 * @return
	 */
	protected ResizableTab getResizableTab(int index) {
		ResizableTab resizableTab = null;
		if (hasTabs) {
			// A -1 from getTabIndex maps to null here. An index at or past the list size is passed
			// to List.get, which throws IndexOutOfBoundsException.
			if (index >= 0) {
				resizableTab = resizableTabs.get(index);
			}
		} else {
			throw new RuntimeException("This ResizableContainer does not have tabs");
		}
		return resizableTab;
	}
	
	/**
	 * Returns the ResizableTab identified by tabTitle, if
	 * it exists.
	 * @param tabTitle
	 * @return
	 */
	protected ResizableTab getResizableTab(String tabTitle) {
		ResizableTab resizableTab = null;
		
		if (hasTabs) {
			int tabIndex = getTabIndex(tabTitle);
			resizableTab = getResizableTab(tabIndex);
		} else {
			throw new RuntimeException("This ResizableContainer does not have tabs");
		}
		return resizableTab;
	}
	
	/**
	 * Returns -1 if no tab exists which is identified
	 * by the provided 'tabTitle' in this ResizableContainer
	 * Otherwise, returns the tabIndex for that Tab.
	 * @param tabTitle
	 * @return
	 */
	public int getTabIndex(String tabTitle) {
		int tabIndex = -1;
		
		if (hasTabs) {
			// Null or blank titles never match, so lookups return -1 and callers report that no
			// such tab exists. Matching is exact and case-sensitive, and the first match wins.
			if (tabTitle != null && !tabTitle.trim().isEmpty()) {
				for (int i = 0; i < resizableTabs.size(); i++) {
					ResizableTab resizableTab = resizableTabs.get(i);
					String resizableTabTitle = resizableTab.getTabTitle();
					if (tabTitle.equals(resizableTabTitle)) {
						tabIndex = i;
						break;
					}
				}
			}
		} else {
			throw new RuntimeException("This ResizableContainer does not have tabs");
		}
		return tabIndex;
	}
	
	protected void updateNonTabScrollContainerSize() {
		// Same sum as in the tabbed case, but without a tab bar. Window 900, header 115,
		// offsetHeight 0, message area 30, buttons 40 and bottom 20 give 695px before registered
		// widgets are subtracted.
		int height = Window.getClientHeight() - CMS_HEADER_MENU_SIZE_PX - offsetHeight - 
				messageArea.getOffsetHeight() -
				nonTabButtonsContainer.getOffsetHeight() -
				BOTTOM_OFFSET_PX;
		
		//Subtract the height of other registered widgets
		for (Widget w : heightOffsettingWidgets) {
			height -= w.getOffsetHeight();
		}
		
		nonTabScrollContainer.setHeight(height + "px");
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		
		// The resize handler exists only while the widget is attached. onUnload removes it, so a
		// detached container stops reacting to window resizes.
		windowRegistration = Window.addResizeHandler(new ResizeHandler() {
			
			@Override
			public void onResize(ResizeEvent event) {
				updateSize();
			}
		});
	}
	
	@Override
	protected void onUnload() {
		// Relies on onLoad having run first. GWT pairs each onUnload with a prior onLoad, so
		// windowRegistration is set when this runs.
		windowRegistration.removeHandler();
		windowRegistration = null;
		super.onUnload();
	}
	
	/**
	 * Used to create a coherent set of data to easily manipulate a single
	 * ResizableContainer Tab.
	 */
	protected class ResizableTab {
		
		/**
		 * The text which will identify the tab.
		 */
		protected String tabTitle;
		/**
		 * The widget containing the ResizableTab's contents.
		 */
		protected Widget tabContent;
		
		/**
		 * The main container of this ResizableTab's tabContent and buttonsContainer.
		 */
		protected VerticalContainer verticalContainer;
		/**
		 * The main scrolling container of this ResizableTab, used to display tabContent.
		 * */
		protected ScrollContainer scrollContainer;
		/**
		 * The horizontal container used to store all this ResizableTab's buttons.
		 */
		protected HorizontalContainer buttonsContainer;
		
		/**
		 * Initializes attributes of this ResizableTab.
		 * @param tabContent
		 * @param tabTitle
		 */
		public ResizableTab(Widget tabContent, String tabTitle) {
			// Both checks throw NullPointerException, including for a blank title. The container's
			// own methods throw RuntimeException for null arguments before reaching this point.
			if (tabContent == null) {
				throw new NullPointerException("Widget tabContent cannot be null");
			} else if (tabTitle == null || tabTitle.trim().isEmpty()) {
				throw new NullPointerException("String tabTitle cannot be null or empty");
			}
			this.tabContent = tabContent;
			this.tabTitle = tabTitle;

			verticalContainer = new VerticalContainer();
			scrollContainer = new ScrollContainer();
			buttonsContainer = new HorizontalContainer();
			
			verticalContainer.add(scrollContainer);
			verticalContainer.add(buttonsContainer);
			
			scrollContainer.setWidget(tabContent);
			
			scrollContainer.addStyleName(STYLE_NAME_SCROLL_CONTAINER);
			buttonsContainer.addStyleName(STYLE_NAME_BUTTONS_CONTAINER);
		}
		
		public String getTabTitle() {
			return tabTitle;
		}

		public void setTabTitle(String tabTitle) {
			this.tabTitle = tabTitle;
		}
		
		public Widget getTabContent() {
			return tabContent;
		}

		public void setTabContent(Widget tabContent) {
			this.tabContent = tabContent;
		}

		public VerticalContainer getVerticalContainer() {
			return verticalContainer;
		}
		
		public void setSelected(boolean isSelected) {
			if (isSelected) {
				//Make sure that if the previous tab's Message Area had content in it, not to show it up here.
				messageArea.reset();
				
				//Make sure that scrollable content is scaled to current window's size.
				updateScrollPanelSize();
			}
		}
		
		/* Updates the scroll container's height to fit the current Window height.
		 * */
		protected void updateScrollPanelSize() {
			// Worked example: window 900, header 115, offsetHeight 0, message area 30, tab bar 25,
			// buttons 40 and bottom 20 give 900 - 115 - 0 - 30 - 25 - 40 - 20 = 670px, minus any
			// registered height-offsetting widgets. The message area's height is part of this sum,
			// which is why every message change calls updateSize().
			int height = Window.getClientHeight() - CMS_HEADER_MENU_SIZE_PX - offsetHeight - 
					messageArea.getOffsetHeight() - 
					tabContainer.getTabBar().getOffsetHeight() -
					buttonsContainer.getOffsetHeight() -
					BOTTOM_OFFSET_PX;
			
			//Subtract the height of other registered widgets
			for (Widget w : heightOffsettingWidgets) {
				height -= w.getOffsetHeight();
			}
			
			scrollContainer.setHeight(height + "px");
		}
		
		/**
		 * Used to determine the actual anchor which applies to a particular tab
		 * of this ResizableContainer.
		 * @param tabTitle
		 * @param anchorPrefix
		 * @return
		 */
		protected String getAnchor(String tabTitle, String anchorPrefix) {
			String anchor = anchorPrefix;
			
			// When either part is null, the prefix is returned unchanged. With the title "Main",
			// "list" becomes "list?tab=Main" and "list?id=3" becomes "list?id=3&tab=Main". The
			// title is appended as is, without URL encoding.
			if (tabTitle != null && anchorPrefix != null) {
				String tabSuffix = ANCHOR_TAB_PORTION_PARAMETER_NAME + "=" + tabTitle;
				
				if (anchorPrefix.contains("?")) {
					//If regular parameters exist
					tabSuffix = "&" + tabSuffix;
				} else {
					//If no regular parameters exist, then append a '?', not an '&'.
					tabSuffix = "?" + tabSuffix;
				}
				anchor = anchorPrefix + tabSuffix;
			}
			return anchor;
		}
	}
	
	
	
	protected class DualPanelResizableTab extends ResizableTab {
		
		protected static final int MIN_LEFT_CONTENT_WIDTH_PERCENTAGE = 0;
		protected static final int MAX_LEFT_CONTENT_WIDTH_PERCENTAGE = 100;
		
		/**
		 * The widgets containing the ResizableTab's left and right contents.
		 */
		protected Widget leftTabContent;
		protected Widget rightTabContent;
		/**
		 * The container holding the left and right scroll containers.
		 */
		protected HorizontalContainer horizontalContainer;
		/**
		 * The scrolling containers used to display the left and right contents.
		 * */
		protected ScrollContainer leftScrollContainer;
		protected ScrollContainer rightScrollContainer;
	
		protected int leftContentWidthPercentage = MIN_LEFT_CONTENT_WIDTH_PERCENTAGE;
		protected boolean isLeftContentWidthPercentageSet = false;
		
		/**
		 * Initializes attributes of this ResizableTab.
		 * @param leftTabContent
		 * @param rightTabContent
		 * @param tabTitle
		 */
		
		public DualPanelResizableTab(Widget leftTabContent, Widget rightTabContent, String tabTitle) {
			// The superclass constructor builds a single-panel layout around the right content.
			// The fields it sets are replaced below, except tabContent, which keeps pointing at
			// the right widget, and scrollContainer, which the overriding updateScrollPanelSize
			// never uses. A GWT widget has one parent, so setting the right content into
			// rightScrollContainer below moves it out of the discarded scroll container.
			super(rightTabContent, tabTitle);
			
			this.leftTabContent = leftTabContent;
			this.rightTabContent = rightTabContent;
			if (leftTabContent == null) {
				throw new NullPointerException("Widget leftTabContent cannot be null");
			} else if (rightTabContent == null) {
				throw new NullPointerException("Widget rightTabContent cannot be null");
			}
			
			// These replace the containers made by the superclass constructor. From here on,
			// getVerticalContainer() and buttonsContainer refer to the dual-panel layout, and that
			// layout is what the tab container shows.
			verticalContainer = new VerticalContainer();
			horizontalContainer = new HorizontalContainer();
			leftScrollContainer = new ScrollContainer();
			rightScrollContainer = new ScrollContainer();
			buttonsContainer = new HorizontalContainer();
			
			verticalContainer.add(horizontalContainer);
			verticalContainer.add(buttonsContainer);
			horizontalContainer.add(leftScrollContainer);
			horizontalContainer.add(rightScrollContainer);
			
			leftScrollContainer.setWidget(leftTabContent);
			rightScrollContainer.setWidget(rightTabContent);
		
			horizontalContainer.addStyleName(STYLE_NAME_HORIZONTAL_CONTAINER);
			leftScrollContainer.addStyleName(STYLE_NAME_LEFT_SCROLL_CONTAINER);
			rightScrollContainer.addStyleName(STYLE_NAME_RIGHT_SCROLL_CONTAINER);
			buttonsContainer.addStyleName(STYLE_NAME_BUTTONS_CONTAINER);
		}
		
		public Widget getLeftTabContent() {
			return leftTabContent;
		}
		public void setLeftTabContent(Widget leftTabContent) {
			this.leftTabContent = leftTabContent;
		}
		public Widget getRightTabContent() {
			return rightTabContent;
		}

		public void setRightTabContent(Widget rightTabContent) {
			this.rightTabContent = rightTabContent;
		}

		public int getLeftContentWidthPercentage() {
			return leftContentWidthPercentage;
		}

		public void setLeftContentWidthPercentage(int leftContentWidthPercentage) {
			// Out-of-range values are clamped, not rejected: -5 becomes 0 and 150 becomes 100.
			// Either way the percentage counts as set from now on, which turns on width sizing.
			if (leftContentWidthPercentage < MIN_LEFT_CONTENT_WIDTH_PERCENTAGE) {
				leftContentWidthPercentage = MIN_LEFT_CONTENT_WIDTH_PERCENTAGE;
			}
			if (leftContentWidthPercentage > MAX_LEFT_CONTENT_WIDTH_PERCENTAGE) {
				leftContentWidthPercentage = MAX_LEFT_CONTENT_WIDTH_PERCENTAGE;
			}
			this.leftContentWidthPercentage = leftContentWidthPercentage;
			this.isLeftContentWidthPercentageSet = true;
		}

		/* Updates both scroll containers' heights to fit the current Window height,
		 * and their widths if a left content width percentage was set.
		 * */
		@Override
		protected void updateScrollPanelSize() {
			
			int height = Window.getClientHeight() - CMS_HEADER_MENU_SIZE_PX - offsetHeight - 
					messageArea.getOffsetHeight() - 
					tabContainer.getTabBar().getOffsetHeight() -
					buttonsContainer.getOffsetHeight() -
					BOTTOM_OFFSET_PX;
			
			//Subtract the height of other registered widgets
			for (Widget w : heightOffsettingWidgets) {
				height -= w.getOffsetHeight();
			}
			
			leftScrollContainer.setHeight(height + "px");
			rightScrollContainer.setHeight(height + "px");
			
			// Widths are only set once a percentage has been given. Until then, both panels keep
			// whatever width their style gives them.
			if (isLeftContentWidthPercentageSet) {
				//Subtract the width of other registered widgets
				int width = Window.getClientWidth() - HORIZONTAL_MARGIN_PX - offsetWidth;
				for (Widget w : widthOffsettingWidgets) {
					width -= w.getOffsetWidth();
				}
				
				//Enforce a minimum total width for both panels.
				width = Math.max(width, RESIZABLE_CONTAINER_MIN_WIDTH);
				
				int leftScrollContainerWidth = (width * leftContentWidthPercentage) / 100;
				// Derived by subtraction so that the two widths always add up to the total, even
				// when integer division rounds the left width down. For example, 1001 at 33% gives
				// 330 and 671.
				int rightScrollContainerWidth = width - leftScrollContainerWidth;
				leftScrollContainer.setWidth(leftScrollContainerWidth + "px");
				rightScrollContainer.setWidth(rightScrollContainerWidth + "px");
			}
		}
	}
	
}
