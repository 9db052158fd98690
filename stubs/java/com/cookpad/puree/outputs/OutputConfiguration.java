/*
 * Stand-in for Puree's output settings (com.cookpad.puree, a small working replacement): how
 * often the buffer is flushed, how many logs go in one emit, and how often a failed emit is
 * retried.
 */
package com.cookpad.puree.outputs;

public class OutputConfiguration {
    int flushIntervalMillis = 2 * 60 * 1000;
    int logsPerRequest = 100;
    int maxRetryCount = 5;

    public void setFlushIntervalMillis(int flushIntervalMillis) {
        this.flushIntervalMillis = flushIntervalMillis;
    }

    public void setLogsPerRequest(int logsPerRequest) {
        this.logsPerRequest = logsPerRequest;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }
}
