package com.gwtext.client.widgets.form;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.InlineHTML;
import com.google.gwt.user.client.ui.PopupPanel;
import com.gwtext.client.core.Template;
import com.gwtext.client.data.Record;
import com.gwtext.client.data.Store;
import com.gwtext.client.widgets.form.event.ComboBoxListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: a text
 * field with a trigger that drops down a list of the records of its {@link Store}. Each list item
 * is the record rendered through the template, or the escaped display field without one. Picking
 * an item puts its display field into the text and tells the listeners. While typing, the list
 * shows the records whose display field starts with the text (ignoring case); with type-ahead the
 * text is completed from the first of them. The trigger shows every record.
 */
public class ComboBox extends Field {

    /** Records come from the local store. */
    public static final String LOCAL = "local";

    /** The trigger shows all records, not only those matching the text. */
    public static final String ALL = "all";

    private static final String STYLE_NAME = "x-form-field-trigger-wrap";
    private static final String STYLE_TRIGGER = "x-form-trigger";
    private static final String STYLE_LIST = "x-combo-list";
    private static final String STYLE_LIST_ITEM = "x-combo-list-item";

    private final InlineHTML trigger;
    private final PopupPanel list;
    private final FlowPanel listContent;
    private final List<ComboBoxListener> listeners = new ArrayList<ComboBoxListener>();

    private Store store = null;
    private Template tpl = null;
    private String displayField = null;
    private String mode = LOCAL;
    private String triggerAction = ALL;
    private boolean typeAhead = false;
    private boolean grow = false;
    private boolean editable = true;
    private int minChars = 0;
    private int minHeight = 90;
    private String listClass = null;

    /** The text when the field gained the focus, to tell whether it changed. */
    private String valueOnFocus = null;

    public ComboBox() {
        this(null, null);
    }

    public ComboBox(String fieldLabel) {
        this(fieldLabel, null);
    }

    public ComboBox(String fieldLabel, String name) {
        super(fieldLabel, name);
        addStyleName(STYLE_NAME);

        trigger = new InlineHTML("&#9660;");
        trigger.setStyleName(STYLE_TRIGGER);
        trigger.getElement().getStyle().setProperty("cursor", "pointer");
        add(trigger, getElement());
        trigger.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                handleTriggerClick();
            }
        });

        listContent = new FlowPanel();
        list = new PopupPanel(true);
        list.setWidget(listContent);
        list.setStyleName(STYLE_LIST);
        list.getElement().getStyle().setProperty("overflow", "auto");
        // A click on the trigger must not close the list before the trigger handles it.
        list.addAutoHidePartner(trigger.getElement());

        getInput().addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                handleKeyUp(event.getNativeKeyCode());
            }
        });
        getInput().addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Without typing, a click on the text is the way to open the list.
                if (!editable) {
                    handleTriggerClick();
                }
            }
        });
        getInput().addFocusHandler(new FocusHandler() {
            @Override
            public void onFocus(FocusEvent event) {
                valueOnFocus = getValue();
                for (ComboBoxListener listener : new ArrayList<ComboBoxListener>(listeners)) {
                    listener.onFocus(ComboBox.this);
                }
            }
        });
        getInput().addBlurHandler(new BlurHandler() {
            @Override
            public void onBlur(BlurEvent event) {
                String oldValue = valueOnFocus;
                String newValue = getValue();
                for (ComboBoxListener listener : new ArrayList<ComboBoxListener>(listeners)) {
                    listener.onBlur(ComboBox.this);
                }
                if (oldValue != null && !oldValue.equals(newValue)) {
                    for (ComboBoxListener listener : new ArrayList<ComboBoxListener>(listeners)) {
                        listener.onChange(ComboBox.this, newValue, oldValue);
                    }
                }
                valueOnFocus = null;
            }
        });
    }

    public ComboBox(String fieldLabel, String name, int width) {
        this(fieldLabel, name);
        setWidth(width);
    }

    /**
     * Creates the combo box from a configuration object; its "fieldLabel", "name" and "width"
     * properties are used.
     */
    public ComboBox(JavaScriptObject config) {
        this(getConfigString(config, "fieldLabel"), getConfigString(config, "name"));
        String width = getConfigString(config, "width");
        if (width != null) {
            setWidth(width.matches("\\d+") ? width + "px" : width);
        }
    }

    private static native String getConfigString(JavaScriptObject config, String key) /*-{
        var value = config[key];
        return (value == null) ? null : String(value);
    }-*/;

    // -------------------------------------------------------------------------------------------
    // Configuration
    // -------------------------------------------------------------------------------------------

    public void setStore(Store store) {
        this.store = store;
        store.addChangeListener(new Runnable() {
            @Override
            public void run() {
                if (isExpanded()) {
                    showList(currentFilter);
                }
            }
        });
    }

    public Store getStore() {
        return store;
    }

    public void setTpl(Template tpl) {
        this.tpl = tpl;
    }

    public void setDisplayField(String displayField) {
        this.displayField = displayField;
    }

    /**
     * Only {@link #LOCAL} is supported: records always come from the store.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setTriggerAction(String triggerAction) {
        this.triggerAction = triggerAction;
    }

    public void setTypeAhead(boolean typeAhead) {
        this.typeAhead = typeAhead;
    }

    /**
     * With grow on, {@link #autoSize()} fits the input to the longest item.
     */
    public void setGrow(boolean grow) {
        this.grow = grow;
    }

    /**
     * Lets the user resize the list.
     */
    public void setResizable(boolean resizable) {
        list.getElement().getStyle().setProperty("resize", resizable ? "both" : "none");
    }

    /**
     * Without editing, the text can only be chosen from the list.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        updateInputState();
    }

    @Override
    protected boolean isInputLocked() {
        return isReadOnly() || !editable;
    }

    /**
     * The number of typed characters needed before the list is filtered and shown.
     */
    public void setMinChars(int minChars) {
        this.minChars = minChars;
    }

    /**
     * The height, in pixels, the list keeps even when there is less room below the field.
     */
    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public int getMinHeight() {
        return minHeight;
    }

    /**
     * An extra CSS class for the list.
     */
    public void setListClass(String listClass) {
        if (this.listClass != null) {
            list.removeStyleName(this.listClass);
        }
        this.listClass = listClass;
        if (listClass != null) {
            list.addStyleName(listClass);
        }
    }

    public void addListener(ComboBoxListener listener) {
        listeners.add(listener);
    }

    // -------------------------------------------------------------------------------------------
    // List
    // -------------------------------------------------------------------------------------------

    /** The text the shown list is filtered by; null shows all records. */
    private String currentFilter = null;

    /**
     * Shows the list with all records.
     */
    public void expand() {
        showList(null);
    }

    public void collapse() {
        list.hide();
    }

    public boolean isExpanded() {
        return list.isShowing();
    }

    /**
     * With grow on, sets the visible length of the input to fit the longest item.
     */
    public void autoSize() {
        if (!grow || store == null) {
            return;
        }
        int longest = getValue().length();
        for (int index = 0; index < store.getCount(); index++) {
            String text = getDisplayText(store.getAt(index));
            longest = Math.max(longest, text.length());
        }
        getInput().setVisibleLength(Math.max(longest + 1, 5));
    }

    private void handleTriggerClick() {
        if (isDisabled() || isReadOnly()) {
            return;
        }
        if (isExpanded()) {
            collapse();
        } else if (ALL.equals(triggerAction)) {
            showList(null);
        } else {
            showList(getValue());
        }
    }

    private void handleKeyUp(int keyCode) {
        if (keyCode == KeyCodes.KEY_ESCAPE) {
            collapse();
            return;
        }
        if (keyCode == KeyCodes.KEY_ENTER) {
            // Enter picks the first item shown.
            List<Integer> matches = findMatches(currentFilter);
            if (isExpanded() && !matches.isEmpty()) {
                select(matches.get(0));
            }
            return;
        }
        if (!editable) {
            return;
        }
        String text = getValue();
        if (text.length() < minChars) {
            collapse();
            return;
        }
        boolean deleting = keyCode == KeyCodes.KEY_BACKSPACE || keyCode == KeyCodes.KEY_DELETE;
        List<Integer> matches = findMatches(text);
        if (typeAhead && !deleting && text.length() > 0 && !matches.isEmpty()) {
            // Completes the text and selects the completed part, so typing on replaces it.
            String completion = getDisplayText(store.getAt(matches.get(0)));
            if (completion.length() > text.length()) {
                setValue(completion);
                getInput().setSelectionRange(text.length(), completion.length() - text.length());
            }
        }
        showList(text);
    }

    /**
     * Indexes of the records whose display field starts with the text, ignoring case; all records
     * for null.
     */
    private List<Integer> findMatches(String filter) {
        List<Integer> matches = new ArrayList<Integer>();
        if (store == null) {
            return matches;
        }
        String prefix = (filter != null) ? filter.toLowerCase() : null;
        for (int index = 0; index < store.getCount(); index++) {
            if (prefix == null || getDisplayText(store.getAt(index)).toLowerCase().startsWith(prefix)) {
                matches.add(index);
            }
        }
        return matches;
    }

    private void showList(String filter) {
        currentFilter = filter;
        listContent.clear();
        List<Integer> matches = findMatches(filter);
        if (matches.isEmpty()) {
            collapse();
            return;
        }
        for (final Integer index : matches) {
            Record record = store.getAt(index);
            String html = (tpl != null) ? tpl.applyTemplate(record)
                    : "<div class=\"" + STYLE_LIST_ITEM + "\">" + SafeHtmlUtils.htmlEscape(getDisplayText(record)) + "</div>";
            HTML item = new HTML(html);
            item.getElement().getStyle().setProperty("cursor", "pointer");
            item.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    select(index);
                }
            });
            listContent.add(item);
        }
        list.getElement().getStyle().setProperty("minWidth", getElement().getOffsetWidth() + "px");
        // The list may use the room below the field, but keeps at least the minimum height.
        int roomBelow = Window.getClientHeight() - (getAbsoluteTop() - Window.getScrollTop() + getOffsetHeight());
        list.getElement().getStyle().setProperty("maxHeight", Math.max(minHeight, roomBelow) + "px");
        list.showRelativeTo(this);
    }

    private void select(int index) {
        Record record = store.getAt(index);
        setValue(getDisplayText(record));
        collapse();
        for (ComboBoxListener listener : new ArrayList<ComboBoxListener>(listeners)) {
            listener.onSelect(this, record, index);
        }
    }

    private String getDisplayText(Record record) {
        String text = (displayField != null) ? record.getAsString(displayField) : null;
        return (text != null) ? text : "";
    }
}
