package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view;

/**
 * Base class for views holding a value of type A. The constructor first lets the subclass build
 * its widget in {@link #preInitialValueSet()}, then shows the initial value through
 * {@link #setViewValue(Object)}.
 *
 * @param <A> The type of the data we wish to contain
 */
public abstract class ViewBase<A> implements View<A> {

    public ViewBase(final A value) {
        preInitialValueSet();
        setViewValue(value);
    }

    /**
     * Builds the widget, before the initial value is set.
     */
    protected abstract void preInitialValueSet();

    /**
     * Reads the value shown by the widget.
     */
    protected abstract A getViewValue();

    /**
     * Shows the given value in the widget.
     */
    protected abstract void setViewValue(A value);

    /**
     * A view adds no style of its own to its cell.
     */
    @Override
    public String getStyleName() {
        return null;
    }
}
