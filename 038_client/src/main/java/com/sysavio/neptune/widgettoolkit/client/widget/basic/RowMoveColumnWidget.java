/*
 * A row-reordering cell that lays out a text box holding the row's order number, followed by four
 * arrow image pairs (top, up, down, bottom), each pair being a clickable coloured image and a grey
 * one. Callers attach click handlers to the coloured arrows and call updateRowStatus with the
 * row's position, which shows exactly one image of each pair. The row index is kept in a field
 * separate from the text box text, so changing one does not change the other.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.TextBox;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class RowMoveColumnWidget extends Composite implements INeptuneWidget
{
    private static final String TOP_ARROW_IMAGE_URL = "neptune_widget_toolkit/images/arrow_top.png";
    private static final String UP_ARROW_IMAGE_URL = "neptune_widget_toolkit/images/arrow_up.png";
    private static final String DOWN_ARROW_IMAGE_URL = "neptune_widget_toolkit/images/arrow_down.png";
    private static final String BOTTOM_ARROW_IMAGE_URL = "neptune_widget_toolkit/images/arrow_bottom.png";

    private static final String TOP_ARROW_GREY_IMAGE_URL = "neptune_widget_toolkit/images/arrow_top_grey.png";
    private static final String UP_ARROW_GREY_IMAGE_URL = "neptune_widget_toolkit/images/arrow_up_grey.png";
    private static final String DOWN_ARROW_GREY_IMAGE_URL = "neptune_widget_toolkit/images/arrow_down_grey.png";
    private static final String BOTTOM_ARROW_GREY_IMAGE_URL = "neptune_widget_toolkit/images/arrow_bottom_grey.png";
	
	private static final String TEXTBOX_TITLE = "Press Enter after you modify the number!";

	protected HorizontalContainer container = new HorizontalContainer();
	private TextBox orderTextBox;
    private Image topImage;
    private Image upImage;
    private Image downImage;
    private Image bottomImage;
    private Image topGreyImage;
    private Image upGreyImage;
    private Image downGreyImage;
    private Image bottomGreyImage;
    
    private int rowIndex;
    
    public enum ROW_POS {
    	SINGLE_ROW,
    	FIRST_ROW,
    	LAST_ROW,
    	NORMAL_ROW
    }
	
	public RowMoveColumnWidget(int order) {
		initWidget(container);
        
        orderTextBox = new TextBox();
        orderTextBox.setTitle(TEXTBOX_TITLE);
        // The inline style is set directly on the element, so it replaces any style attribute
        // already on the text box.
        orderTextBox.getElement().setAttribute("style", "width:35px; margin-right:2px");
        orderTextBox.getElement().setAttribute("isValidChange", null);
        orderTextBox.setText(String.valueOf(order));
        container.add(orderTextBox);
        
        //set the rowIndex
        this.rowIndex = order;
        
        // initImage appends to the container, so the call order fixes the left-to-right layout:
        // text box, top, grey top, up, grey up, down, grey down, bottom, grey bottom. Both images
        // of each pair stay visible until updateRowStatus is called.
        topImage = initImage(TOP_ARROW_IMAGE_URL, "Move to Top");
        topGreyImage = initImage(TOP_ARROW_GREY_IMAGE_URL, null);
		
		upImage = initImage(UP_ARROW_IMAGE_URL, "Move Up");
		upGreyImage = initImage(UP_ARROW_GREY_IMAGE_URL, null);
		
		downImage = initImage(DOWN_ARROW_IMAGE_URL, "Move Down");
		downGreyImage = initImage(DOWN_ARROW_GREY_IMAGE_URL, null);
		
		bottomImage = initImage(BOTTOM_ARROW_IMAGE_URL, "Move to Bottom");
		bottomGreyImage = initImage(BOTTOM_ARROW_GREY_IMAGE_URL, null);
	}
	
    /**
     * Creates the image, adds it to the container as a side effect, and centres it vertically in
     * its cell. A null title leaves the grey images without a tooltip.
     */
    private Image initImage(String url, String title)
    {
        Image image = new Image(url);
        image.getElement().setAttribute("style", "padding:2px");
        image.setTitle(title);
        container.add(image);
        container.setCellVerticalAlignment(image, HasVerticalAlignment.ALIGN_MIDDLE);
        
        return image;
    }
	
	/**
	 * Handlers go only on the coloured images, so hiding the coloured arrow and showing the grey
	 * one is what turns off that move.
	 */
	public void addMoveTopHandler(ClickHandler handler) {
		topImage.addClickHandler(handler);
	}
	
	public void addMoveUpHandler(ClickHandler handler) {
		upImage.addClickHandler(handler);
	}
	
	public void addMoveDownHandler(ClickHandler handler) {
		downImage.addClickHandler(handler);
	}
	
	public void addMoveBottomHandler(ClickHandler handler) {
		bottomImage.addClickHandler(handler);
	}
	
	/**
	 * For example, FIRST_ROW greys out top and up but leaves down and bottom active. SINGLE_ROW
	 * greys out all four.
	 */
	public void updateRowStatus(ROW_POS rowPos){
		switch(rowPos){
		case SINGLE_ROW:
		   	resetImageVisible(false, false, false, false);
	     	break;
		case FIRST_ROW:
   		   	resetImageVisible(false, false, true, true);
   	     	break;
		case LAST_ROW:
   		   	resetImageVisible(true, true, false, false);
   	     	break;
		case NORMAL_ROW:
			resetImageVisible(true, true, true, true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each flag shows its coloured image and hides the matching grey one, or does the reverse.
	 */
	private void resetImageVisible(boolean enableTop, boolean enableUp, boolean enableDown, boolean enableBottom){
		topImage.setVisible(enableTop);
		topGreyImage.setVisible(!enableTop);
		
		upImage.setVisible(enableUp);
		upGreyImage.setVisible(!enableUp);
		
		downImage.setVisible(enableDown);
		downGreyImage.setVisible(!enableDown);
		
		bottomImage.setVisible(enableBottom);
		bottomGreyImage.setVisible(!enableBottom);
	}
	
	public TextBox getOrderTextBox(){
		return orderTextBox;
	}
	
	public int getRowIndex()
    {
        return rowIndex;
    }
    
    /**
     * Only the field changes; the number shown in the text box keeps its old value.
     */
    public void setRowIndex(int rowIndex)
    {
        this.rowIndex = rowIndex;
    }
}
