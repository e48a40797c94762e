/*
 * Adapts a UiComponent into a table row Record keyed by the component's UiComponentKey. The table
 * identifies rows by that key, while ComponentTableColumn reads the wrapped component back for
 * display and click handling.
 */
package com.sysavio.neptune.ui.componentmgr.client.tab.component.view;

import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponent;
import com.sysavio.neptune.ui.componentmgr.client.tab.component.model.UiComponentKey;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

final class ComponentRecord implements Record<UiComponentKey> {
    private final UiComponent component;

    public ComponentRecord(final UiComponent component) {
        this.component = component;
    }

    /**
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record#getKey()
     */
    public UiComponentKey getKey() {
        // Delegates on every call rather than caching, so the key always reflects the component's
        // current state.
        return component.getKey();
    }

    public UiComponent getComponent() {
        return component;
    }

}
