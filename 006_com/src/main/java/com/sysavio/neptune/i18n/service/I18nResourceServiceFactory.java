/*
 * Lazily creates one delegate with the default folders and returns that same instance afterwards;
 * synchronized so concurrent first calls build only one.
 */
package com.sysavio.neptune.i18n.service;

/**
 * A factory to get an instance of I18nResourceService
 *
 */
public class I18nResourceServiceFactory {

    private static I18nResourceService i18nResourceServiceDelegate;

    public synchronized static I18nResourceService getI18nResourceService() {
        if (i18nResourceServiceDelegate == null) {
            i18nResourceServiceDelegate = new I18nResourceServiceDelegate();
        }
        return i18nResourceServiceDelegate;
    }

}
