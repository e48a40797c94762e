/*
 * Holds a locale string per thread behind a shared singleton. Each thread reads "en_US" until it
 * sets its own value, and removing its value restores that default on the next read. The
 * ThreadLocal is static, so every instance sees the same per-thread values.
 */
package com.ericsson.neptune.i18n;

import com.google.common.annotations.VisibleForTesting;

import org.apache.log4j.Logger;

public class ThreadScopeLocaleHolder {

    private static final Logger LOGGER = Logger.getLogger(ThreadScopeLocaleHolder.class);

    /**
     * Static, so values outlive replacement of the singleton. The initial supplier runs on a
     * thread's first read and again after remove.
     */
    private final static ThreadLocal<String> THREAD_SCOPE_LOCALE = ThreadLocal.withInitial(() -> "en_US");

    private static ThreadScopeLocaleHolder instance = new ThreadScopeLocaleHolder();

    private ThreadScopeLocaleHolder() {

    }

    /**
     * Method to get instance
     *
     * @return the shared instance
     */

    public static ThreadScopeLocaleHolder getInstance() {
        return instance;
    }

    /**
     * Method to get instance, setting the current thread's locale
     *
     * @return the shared instance
     */

    @VisibleForTesting
    public static synchronized ThreadScopeLocaleHolder getInstance(final String initialLocale) {
        if (null == instance) {
            instance = new ThreadScopeLocaleHolder();
        }
        // Sets only the calling thread's locale; other threads keep theirs.
        instance.setThreadScopeLocale(initialLocale);
        return instance;
    }

    @VisibleForTesting
    public static synchronized void reset() {
        if (null != instance) {
            // The new instance shares the static ThreadLocal, so locales already set on threads
            // are not cleared.
            instance = new ThreadScopeLocaleHolder();
        }
    }

    void setThreadScopeLocale(final String localeValue) {
        LOGGER.debug("Setting locale to " + localeValue + " in threadId #" + Thread.currentThread().getId()
                + " ,threadName #" + Thread.currentThread().getName());
        THREAD_SCOPE_LOCALE.set(localeValue);
    }

    public void setThreadScopeLocaleExternally(final String localeValue) {
        LOGGER.debug("Setting locale to " + localeValue + " in threadId #" + Thread.currentThread().getId()
                + " ,threadName #" + Thread.currentThread().getName());
        THREAD_SCOPE_LOCALE.set(localeValue);
    }

    public void removeThreadScopeLocale() {
        // This thread's next read returns "en_US" again, so a reused thread does not carry the
        // previous value forward.
        THREAD_SCOPE_LOCALE.remove();
    }

    public String getThreadScopeLocaleValue() {
        return THREAD_SCOPE_LOCALE.get();
    }

}
