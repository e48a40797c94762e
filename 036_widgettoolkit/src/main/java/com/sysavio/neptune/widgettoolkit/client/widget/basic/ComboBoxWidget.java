package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasBlurHandlers;
import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.HasText;
import com.gwtext.client.core.Template;
import com.gwtext.client.data.FieldDef;
import com.gwtext.client.data.ObjectFieldDef;
import com.gwtext.client.data.Record;
import com.gwtext.client.data.RecordDef;
import com.gwtext.client.data.Store;
import com.gwtext.client.data.StringFieldDef;
import com.gwtext.client.widgets.form.ComboBox;
import com.gwtext.client.widgets.form.Field;
import com.gwtext.client.widgets.form.event.ComboBoxListener;
import com.gwtext.client.widgets.form.event.ComboBoxListenerAdapter;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * Widget that is a Neptune-enabled wrapper around the {@link ComboBox} class.
 * <p>
 * Items can be added and removed programmatically from the combo box.
 */
public class ComboBoxWidget<ValueType> extends Composite implements HasFocusHandlers, HasBlurHandlers, HasChangeHandlers,
      HasSelectionHandlers<ValueType>, HasHandlers, HasName, HasText {
   
   /**
    * Container for the underlying ComboBox.
    */
   private SimpleContainer container;

   /**
    * The actual widget being wrapped.
    */
   private ComboBox comboBox;

   /**
    * Combo box store object for converting data rows into Java objects and
    * back again.
    */
   private RecordDef recordDefinition;

   /**
    * Mechanism for creating a unique key for each item in the combo box.
    */
   private ItemKeyGenerator keyGenerator = new ItemKeyGenerator();

   /**
    * Name of the field used in the combo box store for storing the name of an
    * item.
    */
   private static final String ITEM_NAME_FIELD = "itemName";

   /**
    * Name of the field used in the combo box store for storing the value (opaque
    * object) of an item.
    */
   private static final String ITEM_VALUE_FIELD = "itemValue";

   /**
    * Name of the field used in the combo box store for storing the HTML escaped
    * name of an item.
    */
   private static final String ITEM_ESCAPE_NAME_FIELD = "itemEscapeName";

   /**
    * Passes width -1 on unchanged to ComboBox.setWidth.
    */
   public ComboBoxWidget() {
      this(-1);
   }

   public ComboBoxWidget(int width) {
      super();
      initializeWidget(width);
      // initializeWidget must run first, because it creates the container that initWidget wraps.
      initWidget(container);
   }

   private void initializeWidget(int width) {
      container = new SimpleContainer();
      comboBox = new BasicComboBoxWidget();
      // The list template renders the HTML-escaped copy of each name, so names show as literal
      // text in the drop-down. The placeholder must match ITEM_ESCAPE_NAME_FIELD.
      comboBox.setTpl(new Template("<div class=\"x-combo-list-item\">{itemEscapeName}</div>"));
      // LOCAL mode lists items from the in-memory store that addItem and insertItem fill. ALL
      // makes the trigger show every item rather than only those matching the typed text.
      comboBox.setMode(ComboBox.LOCAL);
      comboBox.setTriggerAction(ComboBox.ALL);
      comboBox.setHideLabel(true);
      comboBox.setSelectOnFocus(true);
      comboBox.setTypeAhead(true);
      comboBox.setGrow(true);
      comboBox.setWidth(width);
      comboBox.setResizable(true);
      FieldDef nameFieldDef = new StringFieldDef(ITEM_NAME_FIELD);
      FieldDef escapeNameFieldDef = new StringFieldDef(ITEM_ESCAPE_NAME_FIELD);
      FieldDef valueFieldDef = new ObjectFieldDef(ITEM_VALUE_FIELD);
      // This order must match the Object[] built in createRecord: name, escaped name, value.
      FieldDef[] fieldDefinitions = new FieldDef[] { nameFieldDef, escapeNameFieldDef, valueFieldDef };
      recordDefinition = new RecordDef(fieldDefinitions);
      Store store = new Store(recordDefinition);
      comboBox.setStore(store);
      // The field shows the raw name, so getValue returns unescaped text. getSelectedIndex relies
      // on this when it compares that text with ITEM_NAME_FIELD.
      comboBox.setDisplayField(ITEM_NAME_FIELD);
      ComboBoxWidget<ValueType>.EventDelegator delegator = new EventDelegator();
      // The delegator turns gwt-ext listener calls into GWT events fired on this widget.
      comboBox.addListener(delegator);
      container.add(comboBox);
   }

   // Implement HasFocusHandlers
   public HandlerRegistration addFocusHandler(FocusHandler handler) {
      // EventDelegator.onFocus reaches these handlers by firing a synthetic native focus event on
      // this widget.
      return addDomHandler(handler, FocusEvent.getType());
   }

   // Implement HasBlurHandlers
   public HandlerRegistration addBlurHandler(BlurHandler handler) {
      return addDomHandler(handler, BlurEvent.getType());
   }

   // Implement HasChangeHandlers
   public HandlerRegistration addChangeHandler(ChangeHandler handler) {
      return addDomHandler(handler, ChangeEvent.getType());
   }

   // Implement HasSelectionHandlers
   public HandlerRegistration addSelectionHandler(SelectionHandler<ValueType> handler) {
      // EventDelegator.onSelect fires these with the value of the selected item.
      return addHandler(handler, SelectionEvent.getType());
   }

   // Implement HasName
   public String getName() {
      return comboBox.getName();
   }

   public void setName(String name) {
      comboBox.setName(name);
   }

   public int getTabIndex() {
      return comboBox.getTabindex();
   }

   public void setTabIndex(int tabIndex) {
      comboBox.setTabIndex(tabIndex);
   }

   public void focus() {
      comboBox.focus(true);
   }

   public void expand() {
      comboBox.expand();
   }

   public void collapse() {
      comboBox.collapse();
   }

   public boolean isExpanded() {
      return comboBox.isExpanded();
   }

   public void setEnabled(boolean enable) {
      comboBox.setDisabled(!enable);
   }

   public boolean isEnabled() {
      return (!comboBox.isDisabled());
   }

   public void setEditable(boolean editable) {
      comboBox.setEditable(editable);
   }

   public boolean isReadOnly() {
      return comboBox.isReadOnly();
   }

   public void setReadOnly(boolean readOnly) {
      comboBox.setReadOnly(readOnly);
   }

   public int getMinHeight() {
      return comboBox.getMinHeight();
   }

   public void setMinHeight(int minHeight) {
      comboBox.setMinHeight(minHeight);
   }

   public void setMinChars(int minChars) {
      comboBox.setMinChars(minChars);
   }

   public int[] getCaretPosition() {
      return comboBox.getCaretPosition();
   }

   public void setCaretPosition(int caretStart, int numToSelect) {
      comboBox.setCaretPosition(caretStart, numToSelect);
   }

   public void insertAtCaret(String text) {
      comboBox.insertAtCaret(text);
   }

   public void selectText() {
      comboBox.selectText();
   }

   public void selectText(int start, int end) {
      comboBox.selectText(start, end);
   }

   public void setMaxLength(int maxLength) {
      comboBox.setMaxLength(maxLength);
   }

   public void setMaxLengthText(String maxLengthText) {
      comboBox.setMaxLengthText(maxLengthText);
   }

   public void setMinLength(int minLength) {
      comboBox.setMinLength(minLength);
   }

   public void setMinLengthText(String minLengthText) {
      comboBox.setMinLengthText(minLengthText);
   }

   public int getHeight() {
      return comboBox.getHeight();
   }

   public void setHeight(int height) {
      comboBox.setHeight(height);
   }

   public void setHeight(String height) {
      comboBox.setHeight(height);
   }

   public int getWidth() {
      return comboBox.getWidth();
   }

   public void setWidth(int width) {
      comboBox.setWidth(width);
   }

   public void setWidth(String width) {
      comboBox.setWidth(width);
   }

   public void setSize(int width, int height) {
      comboBox.setSize(width, height);
   }

   public void setSize(String width, String height) {
      comboBox.setSize(width, height);
   }
 
   public void addClass(String cls) {
	   comboBox.addClass(cls);
   }
   
   public void removeClass(String cls) {
	   comboBox.removeClass(cls);
   }

public void setListClass(String listClass) {
	   comboBox.setListClass(listClass);	  
   }

   /**
    * Add a new item to the combo box.
    * 
    * @param itemName   the text representation of the item
    * @param item the object to associate with the item
    */
   public void addItem(String itemName, ValueType item) {
      Record record = createRecordHelper(itemName, item);
      comboBox.getStore().add(record);
      // Resizes the field after every change to the item set; grow was enabled in
      // initializeWidget.
      comboBox.autoSize();
   }

   /**
    * Insert an entry into this list at the specified index
    * 
    * @param itemName
    *           the text representation of the item
    * @param item
    *           the object to associate with the item
    * @param index
    *           the index at which to insert
    */
   public void insertItem(String itemName, ValueType item, int index) {
      Record record = createRecordHelper(itemName, item);
      // index counts positions in store order, the same order getItem and getItemText use.
      comboBox.getStore().insert(index, record);
      comboBox.autoSize();
   }

   private Record createRecordHelper(String itemName, ValueType item) {
      // Keys are unique only among records added since the last clear, which resets the counter.
      String itemKey = keyGenerator.generate();
      // The escaped copy feeds only the list template. The raw name stays in ITEM_NAME_FIELD for
      // display and for matching the selection.
      String escapeItemName = SafeHtmlUtils.htmlEscape(itemName);
      Record record = createRecord(itemKey, itemName, escapeItemName, item);
      return record;
   }

   /**
    * Replace the text and the value of the entry at the given index.
    */
   public void setItem(String itemName, ValueType item, int index) {
      // Two separate edits: the text first, then the value.
      setItemText(index, itemName);
      setItem(index, item);
   }

   /**
    * Remove an entry matching an item from this combo box.
    * 
    * @param item
    *           entry to remove
    *  
    */
   public void removeItem(ValueType item) {
      // Only the first item equal to the argument is removed. An absent item leaves the store
      // unchanged.
      int index = getIndex(item);
      if (index > -1) {
         removeItemAtIndex(index);
      }
   }
   

   /**
    * Remove an entry by index from this combo box.
    * 
    * @param index
    *           the index of the entry to remove
    */
   public void removeItemAtIndex(int index) {
      Record record = comboBox.getStore().getAt(index);
      comboBox.getStore().remove(record);
      comboBox.autoSize();
   }

   /**
    * @see com.google.gwt.user.client.ui.ListBox#clear()
    */
   public void clear() {
      // Clears the shown text before dropping the records. The key counter restarts, so the next
      // key is option-1 again.
      comboBox.clearValue();
      comboBox.getStore().removeAll();
      keyGenerator.reset();
      comboBox.autoSize();
   }

   /**
    * @see com.google.gwt.user.client.ui.ListBox#getItemCount()
    */
   public int getItemCount() {
      return comboBox.getStore().getCount();
   }

   /**
    * @see com.google.gwt.user.client.ui.ListBox#getItemText(int)
    */
   public String getItemText(int index) {
      Record record = comboBox.getStore().getAt(index);
      return record.getAsString(ITEM_NAME_FIELD);
   }

   /**
    * @see com.google.gwt.user.client.ui.ListBox#setItemText(int, String)
    */
   public void setItemText(int index, String text) {
      Record record = comboBox.getStore().getAt(index);
      // The edit brackets group the name and its escaped copy, so the record changes as one
      // update.
      record.beginEdit();
      record.set(ITEM_NAME_FIELD, text);
      // Keep the escaped name shown in the drop-down list in sync
      record.set(ITEM_ESCAPE_NAME_FIELD, text == null ? null : SafeHtmlUtils.htmlEscape(text));
      record.endEdit();
      comboBox.autoSize();
   }

   /**
    * Get the opaque value of the entry at the given index.
    */
   @SuppressWarnings("unchecked")
public ValueType getItem(int index) {
      Record record = comboBox.getStore().getAt(index);
      Object item = record.getAsObject(ITEM_VALUE_FIELD);
      return (ValueType) item;
   }

   @SuppressWarnings("unchecked")
public void setItem(int index, ValueType value) {
      Record record = comboBox.getStore().getAt(index);
      record.beginEdit();
      record.set(ITEM_VALUE_FIELD, value);
      record.endEdit();
   }

   /**
    * Get the index pointing to the opaque item, or -1 if it cannot be found.
    * 
    * @param item the item to search for
    * @return index of the found item or -1 if item was not found
    */
   public int getIndex(ValueType item) {
      int itemIndex = -1;
      for (int index = 0; index < getItemCount(); ++index) {
         ValueType currentItemValue = getItem(index);
         // The identity check lets a null argument match an item whose value is null. Otherwise
         // equals decides, and the first match wins.
         if (item == currentItemValue || (item != null && item.equals(currentItemValue))) {
            itemIndex = index;
            break;
         }
      }
      return itemIndex;
   }

   /**
    * @see com.google.gwt.user.client.ui.ListBox#getSelectedIndex()
    */
   public int getSelectedIndex() {
      // The selection comes from the current text, not a stored index. The first item whose name
      // equals the text wins, so with names "A","B","A" and the third selected, the result is 0.
      // Typed text that matches no name gives -1.
      String value = comboBox.getValue();
      if( value == null ){
         return -1;
      }
      
      int selectedIndex = -1;
      
      for (int index = 0; index < getItemCount(); ++index) {
         String text = getItemText(index);
         if (value.equals(text)) {
            selectedIndex = index;
            break;
         }
      }
      return selectedIndex;
   }

   /**
    * @see com.google.gwt.user.client.ui.ListBox#setSelectedIndex(int)
    */
   public void setSelectedIndex(int index) {
      // Sets only the text; the selection is later derived from it again by name.
      String value = getItemText(index);
      comboBox.setValue(value);
   }

   /**
    * Returns the item referred to by the currently selected index.
    * 
    * @return item the opaque item
    */
   public ValueType getSelectedItem() {
      ValueType item = null;
      int index = getSelectedIndex();
      if (index != -1) {
         item = getItem(index);
      }

      return item;
   }

   /**
    * Sets the selected item. If the item is not in the combo box then it is
    * cleared.
    * 
    * @param item the opaque item to set selected
    */
   public void setSelectedItem(ValueType item) {
      int index = getIndex(item);
      if (index > -1) {
         setSelectedIndex(index);
      } else {
         // An item that is not present clears the text, so nothing is selected.
         comboBox.clearValue(); 
      }
   }

   /**
    * Get a flag indicating whether an item is selected.
    * 
    * @return  true if an item is selected; otherwise false
    */
   public boolean isItemSelected() {
      return getSelectedIndex() != -1;
   }

   // Implement HasText
   public String getText() {
      // This can be any typed text, not only an item name.
      return comboBox.getValue();
   }

   public void setText(String text) {
      comboBox.setValue(text);
   }
   
   /**
    * Clear the text in the combo box.
    */
   public void clearText() {
      comboBox.clearValue();
   }

   /**
    * Create a record representing an entry in the combo box.
    * 
    * @param key   unique key of the record
    * @param name  user visible name of the item
    * @param escapeName escape version of the user visible name of the item
    * @param value opaque value of the item
    * @return the record instance
    */
   private Record createRecord(String key, String name, String escapeName, ValueType value) {
      // key becomes the record id; the values follow the RecordDef field order.
      return recordDefinition.createRecord(key, new Object[] { name, escapeName, value });
   }

   /**
    * Mechanism for creating a unique key for each item in the combo box.
    */
   private final class ItemKeyGenerator {
      private long itemCounter;

      private static final String ITEM_KEY_PREFIX = "option-";

      /**
       * Constructor.
       */
      public ItemKeyGenerator() {
         reset();
      }

      /**
       * Generate a key based from the item counter starting from 1.
       * 
       * Notes: 
       *   1) The first object will have a one base index.  
       *   2) The keys are unique within a combo box.
       * 
       * @return the generated key (i.e. option-n)
       */
      String generate() {
         // Pre-increment, so the first key is option-1; after three adds the next key is option-4.
         return ITEM_KEY_PREFIX + (++itemCounter);
      }

      /**
       * Reset the item counter.
       */
      void reset() {
         itemCounter = 0;
      }
   };
   
   /**
    * Listener for any events that should get pushed up through the
    * Basic combo box.
    */
   private class EventDelegator extends ComboBoxListenerAdapter implements ComboBoxListener {

      /**
       * The index argument is ignored. The item is taken from the value field of the picked
       * record.
       */
      @SuppressWarnings("unchecked")
      public void onSelect(ComboBox comboBox, Record record, int index) {
         ValueType selectedItem = (ValueType) record.getAsObject(ITEM_VALUE_FIELD);
         SelectionEvent.fire(ComboBoxWidget.this, selectedItem);
      }
      
      @Override
      public void onFocus(Field field) {
         // A synthetic native event reaches handlers added with addFocusHandler, which expect DOM
         // event types.
         NativeEvent nativeEvent = Document.get().createFocusEvent();
         DomEvent.fireNativeEvent(nativeEvent, ComboBoxWidget.this);
      }

      @Override
      public void onBlur(Field field) {
         NativeEvent nativeEvent = Document.get().createBlurEvent();
         DomEvent.fireNativeEvent(nativeEvent, ComboBoxWidget.this);
      }
      
      @Override
      public void onChange(Field field, Object newVal, Object oldVal) {
         NativeEvent nativeEvent = Document.get().createChangeEvent();
         DomEvent.fireNativeEvent(nativeEvent, ComboBoxWidget.this);
      }
   }
}
