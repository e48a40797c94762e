package com.ericsson.neptune.i18n;

import org.apache.log4j.Logger;

/**
 * Hold a thread scope variable that related with the current locale. Missing current locale will
 * use default locale. It is a singleton, and each thread will initialize itself once and don't need
 * to lock the thread any longer.
 *
 * ThreadLocal have performance considerations, it is suggested to use only if it is extremely
 * necessary.
 *
 *
 */
public class ThreadScopeLocaleHolder {
    /**
     * The class logger.
     */
    private static final Logger LOGGER = Logger.getLogger(ThreadScopeLocaleHolder.class);

    /**
     * The default locale value.
     */
    private static final String DEFAULT_LOCALE_VALUE = "en_US";

    /**
     * The thread scope variable that holds the locale value.
     */
    private static final ThreadLocal<String> THREAD_SCOPE_LOCALE = new ThreadLocal<String>() {
        // Each thread that has not called set sees "en_US". Once a thread calls set, get returns
        // that value, even if it is null.
        protected String initialValue() {
            return DEFAULT_LOCALE_VALUE;
        }
    };

    /**
     * The single tone of the class to hold the variable and limit the use.
     */
    private static ThreadScopeLocaleHolder instance;

    /**
     * Private constructor, no need to initial for this class so far.
     */
    private ThreadScopeLocaleHolder() {
    }

    /**
     * Retrieve the singleton of this class, create first if not.
     *
     * Users will need to use the "setThreadScopeLocale" method later once to set up the input
     * locale base on their use case.
     *
     * @return ThreadScopeLocaleHolder
     *         The singleton of the holder.
     */
    public static synchronized ThreadScopeLocaleHolder getInstance() {

        // Synchronized so concurrent first calls share one instance. The instance holds no state
        // of its own; the locale lives in the static ThreadLocal.
        if (instance == null) {
            instance = new ThreadScopeLocaleHolder();
        }

        return instance;

    }

    /**
     * Retrieve the singleton of this class, create first if not.
     *
     * Users will need to use the "setThreadScopeLocale" method later once to set up the input
     * locale base on their use case.
     *
     * @param locale
     *            The initial locale value.
     * @return ThreadScopeLocaleHolder
     *         The singleton of the holder.
     */
    public static synchronized ThreadScopeLocaleHolder getInstance(final String locale) {

        // The locale argument is applied only by the call that creates the instance, and only to
        // the caller's thread. Later calls return the existing instance and ignore the argument.
        if (instance == null) {
            instance = new ThreadScopeLocaleHolder();
            instance.setThreadScopeLocale(locale);
        }

        return instance;
    }

    /**
     * reset the holder to default value again.
     */
    public static synchronized void reset() {

        if (instance == null) {
            return;
        } else {
            // This restores the default only for the calling thread; other threads keep their
            // values. Clearing the instance lets the next getInstance(locale) apply its locale
            // again.
            instance.setThreadScopeLocale(DEFAULT_LOCALE_VALUE);
            instance = null;
        }

    }

    /**
     * Set the particular locale to the thread scope variable for future access.
     *
     * @param localeValue
     *            The input value of locale.
     */
    void setThreadScopeLocale(final String localeValue) {
        LOGGER.debug("Setting locale to " + localeValue + " in threadId #"
                + Thread.currentThread().getId() + " ,threadName #" + Thread.currentThread().getName());
        // The value is stored per thread and stays with that thread until it is overwritten. A
        // pooled thread therefore carries it into later work.
        THREAD_SCOPE_LOCALE.set(localeValue);
    }

    /**
     * Get a localeValue for the current requesting thread, if no one specially set a value to the
     * thread, default value will be returned. Thus, prefer to set a value at the first place, and
     * not send a "null" thread from beginning.
     *
     * @return String
     *         The locale value of current thread.
     */
    public String getThreadScopeLocaleValue() {
        return THREAD_SCOPE_LOCALE.get();
    }
}
