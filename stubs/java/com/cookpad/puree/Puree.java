/*
 * Stand-in for Puree's entry class (com.cookpad.puree, a small working replacement: Puree is not
 * served with this API). send turns a log into JSON and hands it to the outputs registered for
 * its class, which buffer and flush it.
 */
package com.cookpad.puree;

import android.util.Log;

import com.cookpad.puree.outputs.PureeBufferedOutput;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

public class Puree {
    private static final String TAG = "Puree";
    private static final Gson gson = new Gson();
    private static PureeConfiguration configuration;

    /** Once per process: a later call keeps the first configuration and its running outputs. */
    public static synchronized void initialize(PureeConfiguration conf) {
        if (configuration != null) {
            Log.w(TAG, "Puree is already initialized");
            return;
        }
        configuration = conf;
        for (List<PureeBufferedOutput> outputs : conf.outputs.values()) {
            for (PureeBufferedOutput output : outputs) {
                output.initialize();
            }
        }
    }

    public static void send(PureeLog log) {
        if (configuration == null) {
            throw new IllegalStateException("Puree is not initialized");
        }
        List<PureeBufferedOutput> outputs = configuration.outputs.get(log.getClass());
        if (outputs == null) {
            return;
        }
        JsonObject json = gson.toJsonTree(log).getAsJsonObject();
        for (PureeBufferedOutput output : outputs) {
            output.receive(json);
        }
    }
}
