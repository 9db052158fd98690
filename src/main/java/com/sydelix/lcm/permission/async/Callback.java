package com.sydelix.lcm.permission.async;

/**
 * Receives the value of an AsyncJob, or the error that stopped it.
 */
public interface Callback<T> {
    void onResult(T result);

    void onError(Exception e);
}
