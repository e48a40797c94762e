package com.ericsson.neptune.i18n;

import com.google.common.annotations.VisibleForTesting;

import org.apache.log4j.Logger;

/**
 * To be used by any request processing thread needing extra scope of java.util.Locale
 * that are valid only for the current thread.
 */
public class ThreadScopeLocaleHolder {
    private static final Logger LOGGER = Logger.getLogger(ThreadScopeLocaleHolder.class);
    /**
     * Each thread starts at en_US until set. Pool threads keep whatever value was last set on
     * them.
     */
    private static final ThreadLocal<String> THREAD_SCOPE_LOCALE
        = ThreadLocal.withInitial(() -> I18nLocaleUtil.DEFAULT_LOCALE);
    /**
     * Not final, so the test helpers below can replace it. The plain getInstance() reads it
     * without locking.
     */
    private static ThreadScopeLocaleHolder instance = new ThreadScopeLocaleHolder();

    // Instances are obtained only through getInstance()
    private ThreadScopeLocaleHolder() {
    }

    /**
     * get Holder class instance.
     * @return static instance of Holder class
     */
    public static ThreadScopeLocaleHolder getInstance() {
        return instance;
    }

    /**
     * test method to be called from test classes.
     *
     * @param initialLocale - locale value
     * @return static instance of Holder class
     */
    @VisibleForTesting
    public static synchronized ThreadScopeLocaleHolder getInstance(String initialLocale) {
        if (null == instance) {
            instance = new ThreadScopeLocaleHolder();
        }

        // This sets the value for the calling thread only. Every holder instance shares the one
        // static ThreadLocal.
        instance.setThreadScopeLocale(initialLocale);

        return instance;
    }

    /**
     * Test method. Resets the instance.
     */
    @VisibleForTesting
    public static synchronized void reset() {
        if (instance != null) {
            // Replacing the instance does not clear per-thread values, since those live in the
            // static ThreadLocal.
            instance = new ThreadScopeLocaleHolder();
        }
    }

    /**
     * Set thread scope locale.
     *
     * @param localeValue locale value
     */
    void setThreadScopeLocale(String localeValue) {
        LOGGER.debug("Setting locale to " + localeValue + " in threadId #" + Thread.currentThread().getId() + " ,threadName #" + Thread.currentThread().getName());
        THREAD_SCOPE_LOCALE.set(localeValue);
    }

    /**
     * get locale that is unique to the current thread.
     *
     * @return current locale
     */
    public String getThreadScopeLocaleValue() {
        return THREAD_SCOPE_LOCALE.get();
    }

}
