/*
 * Adapts a ComboBoxWidget to the typed-value contract of DataTypeWidget: a value comes from the
 * selected list item when one is selected, otherwise from the typed text parsed by the
 * IValueConverter, and is written back either as a selection or as the converter's string form.
 * The inner EventHandler listens to the combo box's change and selection events, refreshes error
 * style and tooltip through updateWidgetState, and fires a ValueChangeEvent from this composite.
 * Most other members forward straight to the wrapped combo box, which holds the selection, text
 * and CSS classes.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.HasText;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ComboBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

/**
 * Wraps a combo-box widget which can be associated with a given data type, and
 * provide basic functionality to support datatype specific functionality such
 * as validation, messaging & formatting values for display.
 *
 */
public class TypedComboBoxWidget<DataType> extends DataTypeWidget<DataType> implements HasName, HasText {

    /**
     * Converts between combo box text and DataType; a ValueFormatException from it is what marks
     * text as invalid in isValidValue, getValue, setTextValue and the change handler.
     */
    private final IValueConverter<DataType> valueConverter;
    private final ComboBoxWidget<DataType> widget;
    /**
     * One handler instance serves both change and selection events; field initializers run before
     * the constructor body, so it is already set when registered below.
     */
    private final EventHandler eventHandler = new EventHandler();

    /**
     * CSS class that updateStyle adds to the combo box while isInErrorState is true and removes
     * otherwise.
     */
    private static final String COMBO_ERROR_STYLE = "TypedComboBoxWidget-DataTypeError";

    public TypedComboBoxWidget (final IValueConverter<DataType> converter) {
        this (converter, -1);
    }

    public TypedComboBoxWidget (final IValueConverter<DataType> converter, final int width) {
        this.valueConverter = converter;
        this.widget = new ComboBoxWidget<> (width);
        // The handlers are attached before initWidget, which Composite needs called once before
        // use; without them typing or picking an item would neither refresh the error state nor
        // fire value events.
        this.widget.addChangeHandler (this.eventHandler);
        this.widget.addSelectionHandler(this.eventHandler);
        initWidget (this.widget);
    }

    protected ComboBoxWidget<DataType> getComboBox () {
        return this.widget;
    }

    // ===============================================
    // HasText Methods
    // ===============================================

    @Override
    public String getName () {
        return this.widget.getName ();
    }

    @Override
    public void setName (final String name) {
        this.widget.setName (name);
    }

    @Override
    public String getText () {
        return this.widget.getText ();
    }

    @Override
    public void setText (final String text) {
        // Unlike setTextValue, this writes the text without parsing it or refreshing style and
        // tooltip.
        this.widget.setText (text);
    }

    // ===============================================
    // HasValue Methods
    // ===============================================

    @Override
    public DataType getValue () {
        // A selected item wins over the text; only with no selection is the text parsed, and text
        // the converter rejects gives null instead of an exception, so isValidValue is needed to
        // tell invalid text from a null value.
        DataType value = null;
        if ( this.widget.isItemSelected() ) {
            value = this.widget.getSelectedItem ();
        } else {
            final String textValue = this.widget.getText ();
            try {
                value = this.valueConverter.getTypedValue (textValue);
            } catch (final ValueFormatException e) {
                // Do nothing, return null.
            }
        }
        return value;
    }

    @Override
    public void setValue (final DataType value) {
        setValue (value, false);
    }

    @Override
    public void setValue (final DataType value, final boolean fireEvents) {
        // The previous value is read from the selection only, so when the widget held typed text
        // instead of a selected item, oldValue is null and the event below fires unconditionally.
        final DataType oldValue = this.widget.getSelectedItem ();

        // A value found among the list items (index not -1) is selected; any other value is shown
        // as the converter's string form in the text field.
        final int index = this.widget.getIndex(value);

        if ( index==-1 ) {
            final String textValue = this.valueConverter.getStringValue (value);
            this.widget.setText (textValue);
        } else {
            this.widget.setSelectedItem (value);
        }

        // With fireEvents, fireIfNotEqual suppresses the event when old and new are equal; the
        // one-argument setValue passes false, so it never fires.
        if (fireEvents) {
            if (oldValue == null) {
                ValueChangeEvent.fire (this, value);
            } else {
                ValueChangeEvent.fireIfNotEqual (this, oldValue, value);
            }
        }

        // Style and tooltip are refreshed after every call, whether or not an event fired, because
        // the new text may be valid or invalid.
        updateWidgetState ();
    }

    @Override
    public HandlerRegistration addValueChangeHandler (final ValueChangeHandler<DataType> handler) {
        return addHandler (handler, ValueChangeEvent.getType ());
    }

    // ===============================================
    // Focusable Methods
    // ===============================================


    @Override
    public int getTabIndex () {
        return this.widget.getTabIndex ();
    }

    @Override
    public void setTabIndex (final int index) {
        this.widget.setTabIndex (index);
    }

    @Override
    public void setAccessKey (final char key) {
        // Access keys are refused with a RuntimeException instead of being passed to the combo
        // box.
        throw new RuntimeException ("Operation: 'setAccessKey' is not supported.");
    }

    @Override
    public void setFocus (final boolean focused) {
        // Only gaining focus is forwarded; setFocus(false) throws, so code that blurs widgets
        // generically through Focusable must skip this one.
        if (focused) {
            this.widget.focus ();
        } else {
            throw new RuntimeException ("Operation: setFocus(false) is not supported.");
        }
    }

    @Override
    public HandlerRegistration addBlurHandler (final BlurHandler handler) {
        // Registered as DOM handlers on this composite's element, which after initWidget is the
        // combo box's own element.
        return addDomHandler (handler, BlurEvent.getType ());
    }

    @Override
    public HandlerRegistration addFocusHandler (final FocusHandler handler) {
        return addDomHandler (handler, FocusEvent.getType ());
    }

    // ===============================================
    // DataTypeWidget Methods
    // ===============================================

    @Override
    public boolean isValidValue () {
        // A selected item counts as valid without consulting the converter, even if the visible
        // text would not parse.
        if ( this.widget.isItemSelected() ) {
            // When an item has been selected from the list it is automatically valid
            return true;
        }

        final String textValue = this.widget.getText ();
        try {
            // The converted value is thrown away; only whether the converter throws matters.
            this.valueConverter.getTypedValue (textValue);
        } catch (final ValueFormatException vfe) {
            // If we had a validation error return false.
            return false;
        }
        return true;
    }

    @Override
    public String getTextValue () {
        return this.widget.getText ();
    }

    @Override
    public void setTextValue (final String textValue) {
        try {
            // Parsable text goes through the one-argument setValue, which selects a matching list
            // item or rewrites the text in the converter's format and fires no event; unparsable
            // text is kept verbatim so the user still sees it, and updateWidgetState then shows
            // the error style and error tooltip.
            final DataType value = this.valueConverter.getTypedValue (textValue);
            setValue (value);
        } catch (final ValueFormatException vfe) {
            this.widget.setText (textValue);
            updateWidgetState ();
        }
    }

    @Override
    public boolean isReadOnly () {
        // Read-only is reported as the inverse of enabled because setReadOnly also toggles
        // enabled; a plain setEnabled(false) therefore makes this return true as well.
        return !this.widget.isEnabled();
    }

    @Override
    public void setReadOnly (final boolean value) {
        this.widget.setReadOnly (value);
        // Disabling alongside read-only keeps isReadOnly consistent; setReadOnly(false) re-enables
        // the combo box even after an earlier setEnabled(false).
        this.widget.setEnabled (!value);
    }

    @Override
    public boolean isEnabled () {
        return this.widget.isEnabled ();
    }

    @Override
    public void setEnabled (final boolean enabled) {
        this.widget.setEnabled (enabled);
    }

    @Override
    protected void updateStyle () {
        // An error here means unselected text the converter rejects, or a validation error set
        // through showValidationError.
        if (isInErrorState ()) {
            this.widget.addClass (COMBO_ERROR_STYLE);
        } else {
            this.widget.removeClass (COMBO_ERROR_STYLE);
        }
    }

    @Override
    public String getCurrentToolTip () {
        // The tooltip is kept as the combo box title; updateToolTip picks the validation message,
        // then the error tooltip, then the plain tooltip, skipping blank ones, and passes the
        // result to setCurrentToolTip.
        return this.widget.getTitle ();
    }

    @Override
    protected void setCurrentToolTip (final String toolTip) {
        this.widget.setTitle (toolTip);
    }

    // ===============================================
    // ComboBoxWidget Methods
    // ===============================================

    public void expand (){
        // This and the following methods up to clearText forward unchanged to the wrapped combo
        // box; none of them calls updateWidgetState, so after changing items or text through them
        // the error style and tooltip keep their previous state until a change, selection,
        // setValue or setTextValue refreshes them.
        this.widget.expand ();
    }

    public void collapse (){
        this.widget.collapse ();
    }

    public boolean isExpanded (){
        return this.widget.isExpanded ();
    }

    public void setEditable (final boolean editable){
        this.widget.setEditable(editable);
    }

    public int getMinHeight (){
        return this.widget.getMinHeight ();
    }

    public void setMinHeight (final int minHeight){
        this.widget.setMinHeight (minHeight);
    }

    public void setMinChars (final int minChars){
        this.widget.setMinChars (minChars);
    }

    public int[] getCaretPosition(){
        return this.widget.getCaretPosition ();
    }

    public void setCaretPosition (final int caretStart, final int numToSelect){
        this.widget.setCaretPosition (caretStart, numToSelect);
    }

    public void insertAtCaret (final String text){
        this.widget.insertAtCaret (text);
    }

    public void selectText(){
        this.widget.selectText ();
    }

    public void selectText (final int start, final int end){
        this.widget.selectText(start, end);
    }

    public void setMaxLength (final int maxLength){
        this.widget.setMaxLength (maxLength);
    }

    public void setMaxLengthText (final String maxLengthText){
        this.widget.setMaxLengthText (maxLengthText);
    }

    public void setMinLength (final int minLength){
        this.widget.setMinLength (minLength);
    }

    public void setMinLengthText (final String minLengthText){
        this.widget.setMinLengthText (minLengthText);
    }

    public int getHeight (){
        return this.widget.getHeight ();
    }

    public void setHeight (final int value){
        this.widget.setHeight (value);
    }

    public void setHeight (final String height){
        this.widget.setHeight (height);
    }

    public int getWidth (){
        return this.widget.getWidth ();
    }

    public void setWidth (final int value){
        this.widget.setWidth (value);
    }

    @Override
    public void setWidth (final String value){
        this.widget.setWidth (value);
    }

    public void setSize (final int width, final int height){
        this.widget.setSize (width, height);
    }

    public void setSize (final String width, final String height){
        this.widget.setSize (width, height);
    }

    public void addClass (final String cls){
        this.widget.addClass (cls);
    }

    public void removeClass (final String cls){
        this.widget.removeClass (cls);
    }

    public void setListClass (final String listClass){
        this.widget.setListClass (listClass);
    }

    public void addItem (final String itemName, final DataType item){
        this.widget.addItem (itemName, item);
    }

    public void insertItem (final String itemName, final DataType item, final int index){
        this.widget.insertItem (itemName, item, index);
    }

    public void setItem (final String itemName, final DataType item, final int index){
        this.widget.setItem (itemName, item, index);
    }

    public void removeItem (final DataType item){
        this.widget.removeItem (item);
    }

    public void removeItemAtIndex (final int index){
        this.widget.removeItemAtIndex (index);
    }

    public void clear (){
        this.widget.clear ();
    }

    public int getItemCount (){
        return this.widget.getItemCount ();
    }

    public String getItemText (final int index){
        return this.widget.getItemText (index);
    }

    public void setItemText (final int index, final String text){
        this.widget.setItemText (index, text);
    }

    public DataType getItem (final int index){
        return this.widget.getItem (index);
    }

    public void setItem (final int index, final DataType value){
        this.widget.setItem (index, value);
    }

    public int getIndex (final DataType item){
        return this.widget.getIndex (item);
    }

    public int getSelectedIndex (){
        return this.widget.getSelectedIndex ();
    }

    public void setSelectedIndex (final int index){
        this.widget.setSelectedIndex (index);
    }

    public DataType getSelectedItem (){
        return this.widget.getSelectedItem ();
    }

    public void setSelectedItem (final DataType item){
        // Changes the selection directly; unlike setValue, this method neither calls
        // updateWidgetState nor fires a ValueChangeEvent.
        this.widget.setSelectedItem (item);
    }

    public boolean isItemSelected (){
        return this.widget.isItemSelected ();
    }

    public void clearText (){
        this.widget.clearText ();
    }


    // ===============================================
    // Event Handlers
    // ===============================================

    private final class EventHandler implements ChangeHandler, SelectionHandler<DataType> {

        @Override
        public void onChange (final ChangeEvent event) {
            // State is refreshed before the text is reformatted below, so style and tooltip
            // reflect the text as the user left it.
            updateWidgetState ();

            // Typed combo-box => fire VALUE event.
            DataType value = null;
            if ( widget.isItemSelected() ) {
                value = widget.getSelectedItem ();
            } else {
                final String textValue = widget.getText ();
                try {
                    value = valueConverter.getTypedValue (textValue);
                    final String formattedValue = valueConverter.getStringValue (value);
                    // Parsable typed text is replaced by getStringValue of the parsed value, so
                    // what stays on screen is the converter's formatting, not the user's
                    // keystrokes.
                    widget.setText (formattedValue);
                } catch (final ValueFormatException e) {
                    // Do nothing, value stays null.
                }
            }
            // Fires on every change, even when the value is null because the text did not parse
            // and even when it equals the previous value.
            ValueChangeEvent.fire (TypedComboBoxWidget.this, value);
        }

        @Override
        public void onSelection (SelectionEvent<DataType> event) {
            updateWidgetState ();

            // Typed combo-box => fire VALUE event.
            DataType value = event.getSelectedItem();
            // The value comes from the selection event, not from the widget, and the event fires
            // without comparing it to the previous value.
            ValueChangeEvent.fire (TypedComboBoxWidget.this, value);
        }

    }
}
