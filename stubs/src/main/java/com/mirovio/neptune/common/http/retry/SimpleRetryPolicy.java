package com.mirovio.neptune.common.http.retry;

/**
 * Stand-in for the maker's HTTP client library (not served by any registry): tries a request up
 * to maxAttempts times in all, waiting backOffPeriod milliseconds between tries, as long as the
 * failure is an instance of one of the retryable exception classes.
 */
public class SimpleRetryPolicy {

    private final int maxAttempts;
    private final long backOffPeriod;
    private final Class<?>[] retryableExceptions;

    public SimpleRetryPolicy(int maxAttempts, long backOffPeriod, Class<?>[] retryableExceptions) {
        this.maxAttempts = maxAttempts;
        this.backOffPeriod = backOffPeriod;
        this.retryableExceptions = retryableExceptions;
    }

    /**
     * @param attempts the tries made so far
     * @param failure the failure of the last try
     * @return true when another try is to be made
     */
    public boolean canRetry(int attempts, Throwable failure) {
        if (attempts >= maxAttempts || retryableExceptions == null) {
            return false;
        }
        for (Class<?> retryable : retryableExceptions) {
            if (retryable.isInstance(failure)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the wait between tries, in milliseconds
     */
    public long getBackOffPeriod() {
        return backOffPeriod;
    }
}
