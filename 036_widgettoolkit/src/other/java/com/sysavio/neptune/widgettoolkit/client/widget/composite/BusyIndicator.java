package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.WidgetConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * BusyIndicator can be used to create "please wait", or "saving data" notifications.
 */
public class BusyIndicator extends Composite {

	/**
	 * This is the composite's own widget. The glass and the popup are separate popups, so
	 * attaching this composite never shows them.
	 */
	private final SimpleContainer popupWrapper;
	private final PopupPanel glass;
	private final PopupPanel popup;
	
	private final Widget owningWidget;
	
	private ImageWidget busyImage;
	private LabelWidget busyLabel;
    
    /**
     * Supplies the default busy message set in initialize.
     */
    private WidgetConstants constants = (WidgetConstants) GWT.create(WidgetConstants.class);

	private static final String STYLE_NAME = "nwt-BusyIndicator";
	private static final String GLASS_STYLE_NAME = "nwt-BusyIndicator-Glass";
	
	private static final String IMAGE_STYLE_NAME = "image";
	private static final String LABEL_STYLE_NAME = "text";
	
	/**
	 * A relative URL, so it resolves against the host page's location.
	 */
	private static final String IMAGE_URL = "neptune_widget_toolkit/images/busy-indicator.gif";
	
	/**
	 * These ids are fixed and shared by every instance. With several indicators on a page the ids
	 * repeat, and the static reset finds the first element in the document.
	 */
	private static final String ID_BUSY_INDICATOR_MESSAGE = "busyIndicatorMessageId";
	
	private static final String ID_BUSY_INDICATOR_CONTAIN = "BusyIndicatorContainId";
	/**
	 * Constructs a default busy indicator, without specifying its owning widget.
	 * 
	 * A hidden busy indicator may be shown for an unbounded time, until a developer or a container
	 * explicitly calls either the <code>center</code>, the <code>show</code>, or the <code>showRelativeTo</code> method.
	 */
	public BusyIndicator() {
		
		// Indicators are modal unless stated otherwise.
		this(true);
	}
	
	/**
	 * Constructs a default busy indicator, specifying its owning widget.
	 * 
	 * The busy indicator is automatically hidden when its owning widget is detached.
	 * The busy indicator will never be shown if its owning widget is itself detached.
	 * 
	 */
	public BusyIndicator(Widget owningWidget) {
		
		this(true, owningWidget);
	}
	
	/**
	 * Constructs a default busy indicator, without specifying its owning widget.
	 *
	 * @param modal whether this busy indicator is modal.
	 * A modal indicator show a glass blocking all underlying interactions.
	 * 
	 */
	public BusyIndicator(boolean modal) {
		
		this(modal, null);
	}
	
	/**
	 * Constructs a default busy indicator, specifying its owning widget.
	 * 
	 * @param modal whether this busy indicator is modal.
	 * A modal indicator show a glass blocking all underlying interactions.
	 * @param owningWidget The owning widget.
	 * 
	 */
	public BusyIndicator(boolean modal, Widget owningWidget) {
		
		// A glass is built for every indicator but is shown only while the popup is modal; see
		// showGlassPopup.
		glass = new PopupContainer(false, true);
		glass.setStyleName(GLASS_STYLE_NAME);
		
		popupWrapper = new SimpleContainer();
		
		popup = new PopupContainer(false, modal);
		// The fixed id lets resetAlertMsgForFirstLiveIndicator find this popup without a reference
		// to the instance.
		popup.getElement().setId(ID_BUSY_INDICATOR_CONTAIN);
		// The popup must exist before this call, because initialize styles it and fills its
		// contents.
		initialize();
		
		initWidget(popupWrapper);
		
		this.owningWidget = owningWidget;
		
		// With no owning widget, nothing hides the indicator automatically. The caller must call
		// hide.
		if(this.owningWidget != null) {
			this.owningWidget.addAttachHandler(new AttachEvent.Handler() {
				
				@Override
				public void onAttachOrDetach(AttachEvent event) {
					// Hides on detach so the indicator and its glass never outlive the owner's
					// view.
					if(!event.isAttached()) {
						hide();
					}
				}
			});
		}
	}
	
	private void initialize() {
		
		popup.setStylePrimaryName(STYLE_NAME);
		
		VerticalContainer contents = new VerticalContainer();
		contents.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		contents.setSpacing(3);
		popup.setWidget(contents);
		
		busyImage = new ImageWidget();
		busyImage.setStylePrimaryName(IMAGE_STYLE_NAME);
		busyImage.setUrl(IMAGE_URL);
		contents.add(busyImage);
		
		busyLabel = new LabelWidget();
		busyLabel.getElement().setId(ID_BUSY_INDICATOR_MESSAGE);
		busyLabel.setStylePrimaryName(LABEL_STYLE_NAME);
		contents.add(busyLabel);
		
		// This default text stays until setBusyMessage replaces it.
		busyLabel.setText(constants.busyIndicatorMessage());
	}
	
	/**
	 * Getter of the owning widget.
	 * 
	 * @return the owning widget or <code>null</code>.
	 */
	public Widget getOwningWidget() {
		
		return owningWidget;
	}
	
	/**
	 * Sets the visibility of the busy indicator's message (usually a label).
	 * 
	 * @param visible Whether the message is to be shown.
	 */
	public void setBusyMessageVisible(boolean visible) {
		
		busyLabel.setVisible(visible);
	}
	
	/**
	 * Sets the busy message (usually a label's text).
	 * 
	 * @param message The message.
	 */
	public void setBusyMessage(String message) {
		
		busyLabel.setText(message);
	}
	
	/**
	 * Sets the busy message font color (usually a label's font color).
	 * 
	 * @param colorName The message font color.
	 */
	public void setMessageColor(String colorName)
	{
		// An inline style, so it overrides any color from the stylesheet.
		busyLabel.getElement().getStyle().setColor(colorName);
	}
	/**
	 * Sets the busy indicator's image (usually an animated-gif).
	 * 
	 * @param imageURL The image URL.
	 */
	public void setBusyImage(String imageURL) {
		
		busyImage.setUrl(imageURL);
	}
	
	/**
	 * Centers and shows the busy indicator.
	 * See also the <code>show, showRelativeTo</code> methods.
	 * 
	 * Prior showing, this method first checks for detachment from the DOM of its owning widget
	 * (if an <code>owningWidget</code> property has been specified);
	 * and returns without showing the indicator if its owing widget is detached.
	 */
	public void center() {
		
		// The glass is shown before the popup, so the popup is added after it.
		if(canShow()) {
			
			showGlassPopup();
			
			popup.center();
		}
	}
	
	/**
	 * Shows the busy indicator.
	 * See also the <code>showRelativeTo, center</code> methods.
	 * 
	 * Prior showing, this method first checks for detachment from the DOM of its owning widget
	 * (if an <code>owningWidget</code> property has been specified);
	 * and returns without showing the indicator if its owing widget is detached.
	 */
	public void show() {
		
		if(canShow()) {
			
			showGlassPopup();
			
			popup.show();
		}
	}
	
	/**
	 * Hides the busy indicator.
	 */
	public void hide() {
		
		// Both are hidden whatever the current modality, since setModal may have changed it after
		// the indicator was shown.
		glass.hide();
		popup.hide();
	}
	
	/**
	 * Gets whether the busy indicator is showing.
	 * This method may be called at any time, for example,
	 * when implementing a <code>ResizeHandler</code>.
	 * 
	 * @return <code>true</code> iff busy indicator is showing.
	 */
	public boolean isShowing() {
		
		// Reflects only the popup. The glass is not consulted.
		return popup.isShowing();
	}
	
	@Override
	public boolean isVisible() {
		
		return popup.isVisible();
	}
	
	/**
	 * Sets whether this busy indicator is visible.
	 * This method may be called at any time, for example,
	 * when implementing a <code>ResizeHandler</code>.
	 * 
	 * @param visible The busy indicator's visibility status.
	 */
	@Override
	public void setVisible(boolean visible) {
		
		popup.setVisible(visible);
	}
	
	/**
	 * Sets the CSS z-index property of the busy indicator.
	 */
	public void setZIndex(int index) {

       // Sets z-index on the popup element, not on the composite's wrapper or the glass.
       popup.getElement().getStyle().setZIndex(index);
   }

	/**
	 * Gets whether the busy indicator is modal.
	 * @return <code>true</code> or <code>false</code>.
	 */
	public boolean isModal() {
		
		return popup.isModal();
	}
	
	/**
	 * Sets whether the busy indicator is modal.
	 * @param modal Whether the indicator is modal.
	 */
	public void setModal(boolean modal) {
		
		// Changing modality while showing neither shows nor hides the glass. That takes effect at
		// the next show, center or showRelativeTo.
		popup.setModal(modal);
	}
	
	/**
	 * Gets the title of the busy indicator.
	 * @return The title of the busy indicator.
	 */
	@Override
	public String getTitle() {
		
		return popup.getTitle();
	}
	
	/**
	 * Sets the title of the busy indicator.
	 * @param title The title of the busy indicator.
	 */
	@Override
	public void setTitle(String title) {
		
		popup.setTitle(title);
	}
	
	/**
	 * Sets the height of the busy indicator popup.
	 * @param height The height.
	 */
	public void setHeight(String height)
	{
		popup.setHeight(height);
	}
	
	/**
	 * Sets the width of the busy indicator popup.
	 * @param width The width.
	 */
	@Override
	public void setWidth(String width)
	{
		
		popup.setWidth(width);
	}
	
	/**
	 * Set the position of the popup.
	 *  
	 * @see PopupPanel#setPopupPosition(int left, int top)
	 */
	public void setPopupPosition(int left, int top){
		
		 popup.setPopupPosition(left, top);
	}
	
	/**
	 * Positions and shows the popup using the given callback.
	 * 	
	 * Prior showing, this method first checks for detachment from the DOM of its owning widget
	 * (if an <code>owningWidget</code> property has been specified);
	 * and returns without showing the indicator if its owing widget is detached.
	 *  
	 * @see PopupPanel#setPopupPositionAndShow(PositionCallback callback)
	 */
	public void setPopupPositionAndShow(PopupPanel.PositionCallback callback) {
		
		if(canShow()) {
		 
			showGlassPopup();
			
			popup.setPopupPositionAndShow(callback);
		}
	}
	
	/**
	 * Shows the popup relative to a given widget.
	 * 
	 * Prior showing, this method first checks for detachment from the DOM of its owning widget
	 * (if an <code>owningWidget</code> property has been specified);
	 * and returns without showing the indicator if its owing widget is detached.
	 * 
	 * @see PopupPanel#showRelativeTo(UIObject target)
	 *  
	 * @param target The widget to position relative to.
	 */
	public void showRelativeTo(UIObject target) {
		
		if(canShow()) {
			
			showGlassPopup();
			
			popup.showRelativeTo(target);
		}
	}
	
	private boolean canShow() {
		
		// A null owner means the indicator can always be shown.
		if(owningWidget == null || owningWidget.isAttached()) {
			
			return true;
		}
		
		return false;
	}
	
	private void showGlassPopup() {
		
		// Reads the popup's modality at show time, so a setModal call before showing decides
		// whether the glass appears.
		if(popup.isModal()) {
			
			glass.show();
		}
	}
	
	/**
	 * Updates the first indicator in the document found by its fixed id. Returns false if none
	 * exists or its message element is missing, and true after restyling it.
	 */
	public static boolean resetAlertMsgForFirstLiveIndicator(String msg)
	{
		Element element = Document.get().getElementById(ID_BUSY_INDICATOR_CONTAIN);
        if(element!=null)
        {
        	// Searches the whole document, not only inside element. With several indicators, the
        	// message found may belong to a different one.
        	Element textLabelWidget = Document.get().getElementById(ID_BUSY_INDICATOR_MESSAGE);//get LabelWidget element
        	if(textLabelWidget!=null)
        	{
        		textLabelWidget.setInnerText(msg);
        		textLabelWidget.getStyle().setColor("red");
        		// z-index 9999 is set on the popup container and lifts it above elements
        		// with a lower z-index.
        		Element containWidget = element;
        		containWidget.getStyle().setZIndex(9999);
        		return true;
        	}
        }
        return false;
	}
	
	/**
	 * Returns this for chaining, for example new BusyIndicator().setAlertMessage(msg).center().
	 */
	public BusyIndicator  setAlertMessage(String msg)
	{
		setBusyMessage(msg);
		setMessageColor("red");
		setZIndex(9999);
		return this;
	}

}
