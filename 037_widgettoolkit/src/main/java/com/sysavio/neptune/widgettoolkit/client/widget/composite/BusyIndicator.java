/*
 * Shows a loading popup with an animated image and a text label, optionally with a second "glass"
 * popup behind it, while the composite's own element stays an empty wrapper. Every show path
 * (center, show, setPopupPositionAndShow, showRelativeTo) first asks canShow, then shows the glass
 * if the popup is modal, then shows the popup; hide always takes both down. When an owning widget
 * is given, it blocks showing while the owner is detached, and detaching it hides the indicator.
 * Most sizing, title, visibility and modality calls go to the popup, not the wrapper.
 */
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
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.WidgetConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class BusyIndicator extends Composite
{
    private final SimpleContainer popupWrapper;
    private final PopupPanel glass;
    private final PopupPanel popup;
    private final Widget owningWidget;
    private ImageWidget busyImage;
    private LabelWidget busyLabel;
    /**
     * Created through GWT deferred binding; its busyIndicatorMessage value is passed into the
     * label-text lookup in initialize.
     */
    private WidgetConstants constants = GWT.create(WidgetConstants.class);

    private static final String STYLE_NAME = "nwt-BusyIndicator";
    private static final String GLASS_STYLE_NAME = "nwt-BusyIndicator-Glass";
    private static final String IMAGE_STYLE_NAME = "image";
    private static final String LABEL_STYLE_NAME = "text";
    private static final String IMAGE_URL = "neptune_widget_toolkit/images/busy-indicator.gif";
    /**
     * These ids are fixed strings shared by every instance, so two live indicators put duplicate
     * ids in the page and a by-id lookup finds only the first.
     */
    private static final String ID_BUSY_INDICATOR_MESSAGE = "busyIndicatorMessageId";
    private static final String ID_BUSY_INDICATOR_CONTAIN = "BusyIndicatorContainId";

    public BusyIndicator()
    {
        this(true);
    }

    /**
     * Create a BusyIndicator that will keep track of when its owning widget
     * is attached/detached.  When its owner is detached the BusyIndicator will
     * hide itself.
     * 
     * @param owningWidget The widget that "owns" this busy indicator
     */
    public BusyIndicator(Widget owningWidget)
    {
        this(true,owningWidget);
    }

    public BusyIndicator(boolean modal)
    {
        this(modal,null);
    }
    
    public BusyIndicator(boolean modal, Widget owningWidget)
    {
        // The glass is always built with true as its second argument, whatever modal says; whether
        // it appears depends on the popup's modality at show time.
        glass = new PopupContainer(false, true);
        glass.setStyleName(GLASS_STYLE_NAME);

        popupWrapper = new SimpleContainer();
        // The modal flag goes to the popup alone; showGlassPopup and isModal both read it back
        // from there.
        popup = new PopupContainer(false, modal);
        popup.getElement().setId(ID_BUSY_INDICATOR_CONTAIN);

        
        // Must run after popup exists, since it styles the popup and sets its content.
        initialize();

        // The wrapper, not the popup, becomes this composite's element, so getElement() acts on
        // the wrapper.
        initWidget(popupWrapper);


        this.owningWidget = owningWidget;
        if (this.owningWidget != null)
        {
            // Only detachment is handled: a later re-attach does not show the indicator again.
            this.owningWidget.addAttachHandler(new AttachEvent.Handler()
            {

                @Override
                public void onAttachOrDetach(AttachEvent event)
                {
                    if (!event.isAttached())
                    {
                        BusyIndicator.this.hide();
                    }

                }
            });
        }
    }

    private void initialize()
    {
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

        // Label text comes from MessageBundleUtil for the key "busyIndicatorMessage", given the
        // compiled constant as well; setBusyMessage or setAlertMessage overwrite it later.
        String busyIndicatorMessage = MessageBundleUtil.getNeptuneLocaleLabel("busyIndicatorMessage", constants.busyIndicatorMessage());
        busyLabel.setText(busyIndicatorMessage);
    }

    public Widget getOwningWidget()
    {
        return owningWidget;
    }

    public void setBusyMessageVisible(boolean visible)
    {
        busyLabel.setVisible(visible);
    }

    public void setBusyMessage(String message)
    {
        busyLabel.setText(message);
    }
    
    public void setMessageColor(String colorName)
    {
        busyLabel.getElement().getStyle().setColor(colorName);
    }

    public void setBusyImage(String imageURL)
    {
        busyImage.setUrl(imageURL);
    }

    /**
     * Shows the glass as well when modal; e.g. with a detached owner nothing happens and isShowing
     * stays false.
     */
    public void center()
    {
        if (canShow())
        {
            showGlassPopup();
            popup.center();
        }
    }



    public void show()
    {
        if (canShow())
        {
            // The glass is shown before the popup, so the popup is added to the page after it.
            showGlassPopup();
            popup.show();
        }
    }

    public void hide()
    {
        glass.hide();
        popup.hide();
    }

    /**
     * Reports whether the popup is shown, which differs from isVisible: after setVisible(false)
     * the popup is still showing and a modal glass stays up.
     */
    public boolean isShowing()
    {
        return popup.isShowing();
    }

    @Override
    public boolean isVisible()
    {
        return popup.isVisible();
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Only the popup's visibility changes; the glass is not touched.
        popup.setVisible(visible);
    }

    public void setZIndex(int index)
    {
        // Applies to the popup element, not to the wrapper or the glass.
        popup.getElement().getStyle().setZIndex(index);
    }

    public boolean isModal()
    {
        return popup.isModal();
    }

    public void setModal(boolean modal)
    {
        // Takes effect at the next show call; a glass already up remains until hide.
        popup.setModal(modal);
    }

    @Override
    public String getTitle()
    {
        return popup.getTitle();
    }

    @Override
    public void setTitle(String title)
    {
        popup.setTitle(title);
    }

    public void setHeight(String height)
    {
        popup.setHeight(height);
    }

    @Override
    public void setWidth(String width)
    {
        popup.setWidth(width);
    }

    public void setPopupPosition(int left, int top)
    {
        popup.setPopupPosition(left, top);
    }

    public void setPopupPositionAndShow(PopupPanel.PositionCallback callback)
    {
        if (canShow())
        {
            showGlassPopup();
            popup.setPopupPositionAndShow(callback);
        }
    }

    public void showRelativeTo(UIObject target)
    {
        if (canShow())
        {
            showGlassPopup();
            popup.showRelativeTo(target);
        }
    }

    /**
     * False only for a detached owner; with no owner (null) showing is always allowed.
     */
    private boolean canShow()
    {
        if (owningWidget != null && !owningWidget.isAttached())
        {
            return false;
        }
        return true;
    }

    private void showGlassPopup()
    {
        // Non-modal indicators never show the glass, so nothing blocks the page behind them.
        if (popup.isModal())
        {
            glass.show();
        }
    }

    /**
     * Finds the first indicator in the document by its shared ids, turns its message red and
     * raises its popup to z-index 9999. Returns false, changing nothing, when either
     * element is not in the document.
     */
    public static boolean resetAlertMsgForFirstLiveIndicator(String msg)
    {
        // Works on the document, not on an instance; e.g. with two indicators in the page both ids
        // match several elements and getElementById returns the first container and the first
        // label, which need not belong to the same indicator.
        Element element = Document.get().getElementById(ID_BUSY_INDICATOR_CONTAIN);
        if(element != null)
        {
            Element textLabelWidget = Document.get().getElementById(ID_BUSY_INDICATOR_MESSAGE);
            if(textLabelWidget != null)
            {
                textLabelWidget.setInnerText(msg);
                textLabelWidget.getStyle().setColor("red");
                element.getStyle().setZIndex(9999);
                return true;
            }        
        }
        return false;
    }

    /**
     * Changes only this instance's label and popup, unlike the static variant, and returns this so
     * calls can be chained.
     */
    public BusyIndicator setAlertMessage(String msg)
    {
        setBusyMessage(msg);
        setMessageColor("red");
        setZIndex(9999);
        return this;
    }
}
