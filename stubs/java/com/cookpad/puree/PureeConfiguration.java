/*
 * Stand-in for Puree's configuration (com.cookpad.puree, a small working replacement): which
 * outputs receive the logs of each log class.
 */
package com.cookpad.puree;

import android.content.Context;

import com.cookpad.puree.outputs.PureeBufferedOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PureeConfiguration {
    final Map<Class<?>, List<PureeBufferedOutput>> outputs;

    private PureeConfiguration(Map<Class<?>, List<PureeBufferedOutput>> outputs) {
        this.outputs = outputs;
    }

    public static class Builder {
        private final Map<Class<?>, List<PureeBufferedOutput>> outputs = new HashMap<>();

        /** The context is where the vendor's Puree keeps its buffer; this one keeps it in memory. */
        public Builder(Context context) {
        }

        public Builder register(Class<?> logClass, PureeBufferedOutput output) {
            List<PureeBufferedOutput> list = outputs.get(logClass);
            if (list == null) {
                list = new ArrayList<>();
                outputs.put(logClass, list);
            }
            list.add(output);
            return this;
        }

        public PureeConfiguration build() {
            return new PureeConfiguration(outputs);
        }
    }
}
