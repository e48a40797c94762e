/*
 * Table cell view that stacks checkbox widgets, supplied by the caller, in a vertical container
 * aligned to the middle. The container is created in preInitialValueSet and returned as the view's
 * widget. The caller then adds or removes checkboxes one at a time.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.checkbox;

import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Collection;

public class MultiCheckBoxView extends ViewBase<Collection<Boolean>> {
    protected VerticalContainer bag;

    public MultiCheckBoxView(final Collection<Boolean> value) {
        super(value);

    }

    @Override
    public VerticalContainer getWidget() {
        return bag;
    }

    @Override
    public void release() {
    }

    @Override
    protected void preInitialValueSet() {
        bag = new VerticalContainer();
        bag.setVerticalAlignment(VerticalContainer.ALIGN_MIDDLE);
    }

    @Override
    protected Collection<Boolean> getViewValue() {
        return null;
    }

    @Override
    protected void setViewValue(final Collection<Boolean> value) {

    }

    /**
     * Needs bag to exist, so it must follow preInitialValueSet; otherwise the call fails on a null
     * container.
     */
    public void addCheckBoxWidget(final CheckBoxWidget checkBox) {
        bag.add(checkBox);
    }

    public void removeCheckBoxWidget(final CheckBoxWidget checkBox) {
        bag.remove(checkBox);
    }

}
