package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.text;

import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;

/**
 * A Textbox view is the store of simple user-entered data.
 *
 * @param <A> A data type associated with the view.
 *
 */
public abstract class TextBoxView<A> extends ViewBase<A> {
    protected TextBoxWidget textWidget;
    
    /**
     * super(value) must already have created textWidget through preInitialValueSet, or the
     * read-only call below throws NullPointerException.
     */
    public TextBoxView(final A value, final boolean isReadOnly) {
        super(value);
        textWidget.setReadOnly(isReadOnly);
    }

    @Override
    public TextBoxWidget getWidget() {
        return textWidget;
    }

    @Override
    public void release() {

    }

    /**
     * A fresh TextBoxWidget per view; it is not shared between views.
     */
    @Override
    protected void preInitialValueSet() {
        textWidget = new TextBoxWidget();
    }
}
