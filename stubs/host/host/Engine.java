/*
 * Engine stand-in: the absent native engine's record. The shadows in host.engine report each call
 * of a native method here; the run gives the values the engine's getters return.
 */
package host;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class Engine {

    /** One call the engine received: the native method's Class.method name and its arguments. */
    public static class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        public Object arg(int i) {
            return args[i];
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args).replaceFirst("^\\[", "(").replaceFirst("]$", ")");
        }
    }

    private static final List<Call> calls = new ArrayList<>();
    private static final Map<String, Object> values = new HashMap<>();
    private static int printed;
    public static boolean print;

    public static synchronized void received(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void give(String name, Object value) {
        values.put(name, value);
    }

    public static synchronized Object value(String name, Object fallback) {
        return values.containsKey(name) ? values.get(name) : fallback;
    }

    public static synchronized void reset() {
        calls.clear();
        values.clear();
        printed = 0;
    }

    /** The last call of that name, or null. */
    public static synchronized Call last(String name) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).name.equals(name)) {
                return calls.get(i);
            }
        }
        return null;
    }

    /** The last argument of a class named simpleName that any call handed the engine, or null. */
    public static synchronized Object lastObject(String simpleName) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            Object[] args = calls.get(i).args;
            for (int j = args.length - 1; j >= 0; j--) {
                if (args[j] != null && args[j].getClass().getSimpleName().equals(simpleName)) {
                    return args[j];
                }
            }
        }
        return null;
    }

    /** Prints the calls received since the last print. */
    public static synchronized void printNew() {
        for (; printed < calls.size(); printed++) {
            System.out.println("engine received: " + calls.get(printed));
        }
    }

    /**
     * Runs the main looper, letting the network and other threads work, until a call of that name
     * is recorded after the calls already seen (count), or timeoutMs passes. Returns it, or null.
     */
    public static Call await(String name, long timeoutMs) {
        int seen = count(name);
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            idle(50);
            if (count(name) > seen) {
                return last(name);
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Like await, but also accepts a call recorded before it was called. */
    public static Call awaitAny(String name, long timeoutMs) {
        Call call = last(name);
        return call != null ? call : await(name, timeoutMs);
    }

    private static synchronized int count(String name) {
        int n = 0;
        for (Call call : calls) {
            if (call.name.equals(name)) {
                n++;
            }
        }
        return n;
    }

    /** Runs the main looper's due tasks, waits ms for other threads, and runs it again. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
