package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.ListBox;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.ListBox</code> that keeps a
 * typed item next to each entry, in the same order as the entries.
 * 
 * @param <T> the type of the items held by the list box
 */
public class ListBoxWidget<T> extends ListBox implements INeptuneWidget {

    /**
     * Items in entry order: the item at index i belongs to the entry at index i.
     */
    private final List<T> items = new ArrayList<T>();

    /**
     * Creates an empty list box.
     */
    public ListBoxWidget() {
        super();
        initializeWidget();
    }

    /**
     * Adds an entry showing the given text and holding the given item.
     * 
     * @param itemText the text shown for the entry
     * @param item the item held by the entry
     */
    public void addItem(String itemText, T item) {
        int index = getItemCount();
        super.addItem(itemText);
        insertPlaceholder(index);
        items.set(index, item);
    }

    @Override
    public void insertItem(String item, int index) {
        super.insertItem(item, index);
        insertPlaceholder(index);
    }

    @Override
    public void insertItem(String item, String value, int index) {
        super.insertItem(item, value, index);
        insertPlaceholder(index);
    }

    @Override
    public void removeItem(int index) {
        super.removeItem(index);
        if (items.size() > getItemCount()) {
            items.remove(index);
        }
    }

    @Override
    public void clear() {
        super.clear();
        items.clear();
    }

    /**
     * Keeps the item list aligned with an entry just inserted at the given index.
     */
    private void insertPlaceholder(int index) {
        if (items.size() < getItemCount()) {
            items.add(index < 0 || index > items.size() ? items.size() : index, null);
        }
    }

    /**
     * Returns the items of all entries, in entry order, whether selected or not.
     * 
     * @return a new list of the items
     */
    public List<T> getAllItems() {
        return new ArrayList<T>(items);
    }

    /**
     * Any shared initialization logic.
     */
    private void initializeWidget() {
    }
}
