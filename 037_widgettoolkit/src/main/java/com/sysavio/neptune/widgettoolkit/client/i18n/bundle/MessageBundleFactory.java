/*
 * Hands out message bundles through static methods only. Each call creates a new
 * GwtDynamicMessageBundleImpl, typed as either MessageBundle or GWTMessageBundle.
 */
package com.sysavio.neptune.widgettoolkit.client.i18n.bundle;

import com.sysavio.neptune.widgettoolkit.client.i18n.bundle.dynamic.GwtDynamicMessageBundleImpl;
import com.sysavio.neptune.widgettoolkit.client.i18n.common.GWTMessageBundle;
import com.sysavio.neptune.widgettoolkit.client.i18n.common.MessageBundle;

public class MessageBundleFactory {

    /**
     * Private, so no instances are made.
     */
    private MessageBundleFactory(){

    }


    public static MessageBundle getMessageBundle(){
        return new GwtDynamicMessageBundleImpl();
    }

    public static GWTMessageBundle getGWTMessageBundle(){
        return new GwtDynamicMessageBundleImpl();
    }

}
