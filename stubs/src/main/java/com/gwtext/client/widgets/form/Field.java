package com.gwtext.client.widgets.form;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.TextBox;
import com.gwtext.client.widgets.Component;

/**
 * Stand-in for the gwt-ext (com.gwtext) form field classes, which no registry serves: a text input
 * with an optional label in front of it. On losing the focus the text is checked against the
 * minimum and maximum length; text out of range marks the field invalid and shows the matching
 * message as the input's tooltip. Sizes set on the field apply to its input.
 */
public class Field extends Component {

    private static final String STYLE_NAME = "x-form-field-wrap";
    private static final String STYLE_LABEL = "x-form-item-label";
    private static final String STYLE_INPUT = "x-form-field";
    private static final String STYLE_INVALID = "x-form-invalid";
    private static final String STYLE_DISABLED = "x-item-disabled";

    private final Element label;
    private final TextBox input;

    private boolean readOnly = false;
    private boolean selectOnFocus = false;
    private int minLength = 0;
    private int maxLength = Integer.MAX_VALUE;
    private String minLengthText = "The minimum length for this field is {0}";
    private String maxLengthText = "The maximum length for this field is {0}";

    public Field() {
        this(null, null);
    }

    public Field(String fieldLabel) {
        this(fieldLabel, null);
    }

    public Field(String fieldLabel, String name) {
        addStyleName(STYLE_NAME);
        label = DOM.createSpan();
        label.setClassName(STYLE_LABEL);
        getElement().appendChild(label);
        setFieldLabel(fieldLabel);

        input = new TextBox();
        input.setStylePrimaryName(STYLE_INPUT);
        add(input, getElement());
        if (name != null) {
            setName(name);
        }

        input.addFocusHandler(new FocusHandler() {
            @Override
            public void onFocus(FocusEvent event) {
                if (selectOnFocus) {
                    input.selectAll();
                }
            }
        });
        input.addBlurHandler(new BlurHandler() {
            @Override
            public void onBlur(BlurEvent event) {
                validate();
            }
        });
    }

    /**
     * The text input of the field.
     */
    protected TextBox getInput() {
        return input;
    }

    public void setFieldLabel(String fieldLabel) {
        label.setInnerText(fieldLabel != null ? fieldLabel : "");
    }

    public void setHideLabel(boolean hideLabel) {
        label.getStyle().setProperty("display", hideLabel ? "none" : "");
    }

    public String getName() {
        return input.getName();
    }

    public void setName(String name) {
        input.setName(name);
    }

    public int getTabindex() {
        return input.getTabIndex();
    }

    public void setTabIndex(int tabIndex) {
        input.setTabIndex(tabIndex);
    }

    /**
     * Focuses the input, selecting its text if asked to.
     */
    public void focus(boolean selectText) {
        input.setFocus(true);
        if (selectText) {
            input.selectAll();
        }
    }

    public void setSelectOnFocus(boolean selectOnFocus) {
        this.selectOnFocus = selectOnFocus;
    }

    public void setDisabled(boolean disabled) {
        input.setEnabled(!disabled);
        setStyleName(STYLE_DISABLED, disabled);
    }

    public boolean isDisabled() {
        return !input.isEnabled();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        updateInputState();
    }

    /**
     * Whether typing into the input is blocked.
     */
    protected boolean isInputLocked() {
        return readOnly;
    }

    /**
     * Applies {@link #isInputLocked()} to the input.
     */
    protected void updateInputState() {
        input.setReadOnly(isInputLocked());
    }

    /**
     * The current text; "" when empty.
     */
    public String getValue() {
        return input.getText();
    }

    public void setValue(String value) {
        input.setText(value != null ? value : "");
    }

    public void clearValue() {
        setValue("");
    }

    // -------------------------------------------------------------------------------------------
    // Length check
    // -------------------------------------------------------------------------------------------

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    /**
     * The message for too short text; "{0}" stands for the minimum length.
     */
    public void setMinLengthText(String minLengthText) {
        this.minLengthText = minLengthText;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * The message for too long text; "{0}" stands for the maximum length.
     */
    public void setMaxLengthText(String maxLengthText) {
        this.maxLengthText = maxLengthText;
    }

    /**
     * Checks the text length and marks the field invalid when it is out of range. Empty text is
     * not checked.
     *
     * @return true if the text is valid
     */
    protected boolean validate() {
        String value = getValue();
        String message = null;
        if (value.length() > 0 && value.length() < minLength) {
            message = minLengthText.replace("{0}", Integer.toString(minLength));
        } else if (value.length() > maxLength) {
            message = maxLengthText.replace("{0}", Integer.toString(maxLength));
        }
        input.setStyleName(STYLE_INVALID, message != null);
        input.setTitle(message != null ? message : "");
        return message == null;
    }

    // -------------------------------------------------------------------------------------------
    // Caret and selection
    // -------------------------------------------------------------------------------------------

    /**
     * Returns { start, end } of the selection; both are the caret position when nothing is
     * selected.
     */
    public int[] getCaretPosition() {
        int start = input.getCursorPos();
        return new int[] { start, start + input.getSelectionLength() };
    }

    public void setCaretPosition(int caretStart, int numToSelect) {
        input.setSelectionRange(caretStart, numToSelect);
    }

    /**
     * Replaces the selected text, or inserts at the caret, and puts the caret after the text.
     */
    public void insertAtCaret(String text) {
        int[] selection = getCaretPosition();
        String value = getValue();
        setValue(value.substring(0, selection[0]) + text + value.substring(selection[1]));
        input.setCursorPos(selection[0] + text.length());
    }

    public void selectText() {
        input.selectAll();
    }

    public void selectText(int start, int end) {
        input.setSelectionRange(start, end - start);
    }

    // -------------------------------------------------------------------------------------------
    // Size of the input
    // -------------------------------------------------------------------------------------------

    @Override
    public void setWidth(String width) {
        input.setWidth(width);
    }

    @Override
    public void setHeight(String height) {
        input.setHeight(height);
    }

    /**
     * Sets the width in pixels; a negative width leaves the natural width.
     */
    public void setWidth(int width) {
        if (width >= 0) {
            setWidth(width + "px");
        }
    }

    /**
     * Sets the height in pixels; a negative height leaves the natural height.
     */
    public void setHeight(int height) {
        if (height >= 0) {
            setHeight(height + "px");
        }
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public int getWidth() {
        return input.getOffsetWidth();
    }

    public int getHeight() {
        return input.getOffsetHeight();
    }
}
