package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.ListBox;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Neptune-enhanced wrapper of <code>com.google.gwt.user.client.ui.ListBox</code>.
 */
public class SimpleListBoxWidget extends ListBox implements INeptuneWidget {

    /**
     * Creates an empty list box.
     * 
     * @param isMultipleSelect specifies if multiple selection is enabled
     */
    public SimpleListBoxWidget(boolean isMultipleSelect) {
        super();
        setMultipleSelect(isMultipleSelect);
        initializeWidget();
    }

    /**
     * Any shared initialization logic.
     */
    private void initializeWidget() {
    }
}
