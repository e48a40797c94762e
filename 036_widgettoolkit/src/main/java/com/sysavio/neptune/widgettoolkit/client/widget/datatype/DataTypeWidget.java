package com.sysavio.neptune.widgettoolkit.client.widget.datatype;

import com.google.gwt.event.dom.client.HasBlurHandlers;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.HasValue;

/**
 * Decorates a basic Widget with basic methods to manage field types, errors and tool tips.
 * Can be subclassed to provide a more specific widget based on a text box.
 *
 */
public abstract class DataTypeWidget<DataType> extends Composite implements HasValue<DataType>, Focusable, HasBlurHandlers, HasFocusHandlers {

    protected String toolTip;
    protected String errorToolTip;

    protected boolean validationError = false;
    protected String validationToolTip;

    protected static final String ERROR_STYLE = "dataTypeError";

    // ==========================================
    // CONSTRUCTOR
    // ==========================================

    protected DataTypeWidget () {
    }

    // ==========================================
    // ABSTRACT METHODS
    // Methods to be implemented by the subclass
    // ==========================================

    /** Determines whether the current textual value can be converted into a typed value or not.
     *
     * This will be 'true' if a valid typed value can be extracted from the current textual value.  The value
     * may be 'to be converted' into a valid typed value by the subclass.
     *
     */
    public abstract boolean isValidValue ();

    /** Retrieves the current textual value.
     *
     * This will always return a value, although a particular subclass may implement loose input
     * restrictions.
     *
     * @return  Current value of the text element.
     */
    public abstract String getTextValue ();

    /** Sets the current textual value.
     *
     */
    public abstract void setTextValue (String value);

    /** Method which updates the way the widget is displayed, based on the entries's validity etc.
     *
     */
    protected abstract void updateStyle ();

    public abstract boolean isReadOnly ();

    public abstract void setReadOnly (boolean value);

    public abstract boolean isEnabled ();

    public abstract void setEnabled (boolean enabled);

    protected abstract void setCurrentToolTip (final String toolTip);

    public abstract String getCurrentToolTip ();

    // ================
    // Common functions
    // ================

    public void showValidationError(final String toolTip) {
        // Both fields are set before the refresh, because updateStyle and updateToolTip read them.
        this.validationToolTip = toolTip;
        this.validationError = true;
        updateWidgetState ();
    }

    public void clearValidationError() {
        // Clearing drops the message as well, so a later conversion failure falls back to
        // errorToolTip.
        this.validationToolTip = null;
        this.validationError = false;
        updateWidgetState ();
    }

    public boolean hasValidationError() {
        return this.validationError;
    }

    public String getToolTip () {
        return this.toolTip;
    }

    /**
     * Only the tool tip is refreshed. The style does not depend on either tool tip text.
     */
    public void setToolTip (final String toolTip) {
        this.toolTip = toolTip;
        updateToolTip ();
    }

    public String getErrorToolTip () {
        return this.errorToolTip;
    }

    public void setErrorToolTip (final String errorToolTip) {
        this.errorToolTip = errorToolTip;
        updateToolTip ();
    }

    /**
     * Covers text that fails conversion and an error raised through showValidationError, so the
     * style and the tool tip agree.
     */
    protected boolean isInErrorState () {
        return !isValidValue () || this.validationError;
    }

    protected void updateWidgetState () {
        updateStyle ();
        updateToolTip ();
    }

    /**
     * Priority: the validation message, then errorToolTip while the value fails conversion, then
     * the plain tool tip. A null or whitespace-only candidate falls through to the next one.
     */
    protected void updateToolTip () {
        String currentToolTip = null;
        if (validationError) {
            currentToolTip = this.validationToolTip;
        }
        if (!isValidValue () && isBlank (currentToolTip)) {
            currentToolTip = this.errorToolTip;
        }

        if (isBlank (currentToolTip)) {
            currentToolTip = this.toolTip;
        }

        setCurrentToolTip (currentToolTip);
    }

    private boolean isBlank (final String value) {
        return (value == null) || value.trim ().length () == 0;
    }

}
