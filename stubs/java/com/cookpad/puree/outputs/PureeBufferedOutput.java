/*
 * Stand-in for Puree's buffered output (com.cookpad.puree, a small working replacement: Puree is
 * not served with this API). Logs are kept in memory and flushed on a thread of their own at the
 * configured interval, at most logsPerRequest per emit; a failed emit is retried on the next
 * flush, and after maxRetryCount failed retries its logs are dropped.
 */
package com.cookpad.puree.outputs;

import com.cookpad.puree.async.AsyncResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class PureeBufferedOutput {
    private final List<JsonObject> buffer = new ArrayList<>();
    private OutputConfiguration conf;
    private boolean emitting;
    private int retryCount;

    public abstract String type();

    public OutputConfiguration configure(OutputConfiguration conf) {
        return conf;
    }

    public abstract void emit(JsonArray jsonArray, AsyncResult result);

    public void initialize() {
        conf = configure(new OutputConfiguration());
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "Puree-" + type());
            thread.setDaemon(true);
            return thread;
        });
        executor.scheduleWithFixedDelay(this::flush, conf.flushIntervalMillis,
                conf.flushIntervalMillis, TimeUnit.MILLISECONDS);
    }

    public void receive(JsonObject log) {
        synchronized (buffer) {
            buffer.add(log);
        }
    }

    /** Emits the oldest logs, unless the last emit has not reported yet. */
    private void flush() {
        final int count;
        JsonArray logs = new JsonArray();
        synchronized (buffer) {
            if (emitting || buffer.isEmpty()) {
                return;
            }
            count = Math.min(buffer.size(), conf.logsPerRequest);
            for (int i = 0; i < count; i++) {
                logs.add(buffer.get(i));
            }
            emitting = true;
        }
        emit(logs, new AsyncResult() {
            @Override
            public void success() {
                done(count, false);
            }

            @Override
            public void fail() {
                done(count, true);
            }
        });
    }

    private void done(int count, boolean failed) {
        synchronized (buffer) {
            if (!failed || ++retryCount > conf.maxRetryCount) {
                buffer.subList(0, count).clear();
                retryCount = 0;
            }
            emitting = false;
        }
    }
}
