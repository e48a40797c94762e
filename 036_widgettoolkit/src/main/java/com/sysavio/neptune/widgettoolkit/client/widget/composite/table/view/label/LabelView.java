package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label;

import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;

/**
 * A LabelView subclass implements a {@link ViewBase} with a {@link LabelWidget} as the underlying visual component.
 *
 * @param <A> the data type this class implements.
 *
 */
public abstract class LabelView<A> extends ViewBase<A> {
    /**
     * Created, with empty text, in preInitialValueSet. Subclasses read and write the value through
     * this label's text.
     */
    protected LabelWidget label;

    public LabelView(final A value) {
        super(value);
    }

    @Override
    public LabelWidget getWidget() {
        return label;
    }

    /**
     * Holds nothing that needs freeing.
     */
    @Override
    public void release() {
    }

    @Override
    protected void preInitialValueSet() {
        label = new LabelWidget("");
    }
}
