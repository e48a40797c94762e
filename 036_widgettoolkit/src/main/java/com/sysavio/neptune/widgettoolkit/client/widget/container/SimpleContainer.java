/*
 * Subclasses GWT's SimplePanel as an INeptuneWidget; the public constructor uses the default panel
 * element, while the protected one lets subclasses supply their own root Element.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

public class SimpleContainer extends SimplePanel implements INeptuneWidget {


    public SimpleContainer () {
        initializeWidget ();
    }

    protected SimpleContainer (Element elem) {
        super (elem);
        initializeWidget ();
    }


    /**
     * Both constructors call this hook once the superclass is built; its body is empty.
     */
    private void initializeWidget () {
        // do nothing.
    }

}
