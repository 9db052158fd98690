/*
 * The start (host stand-in): runs the app under Robolectric as Android would, then plays the
 * absent engine's part with the steps given in -Dsteps, in order, separated by ';':
 *   call pkg.Class.method(args)   a public static method of a project class, as the engine calls
 *                                 it through JNI; args: numbers, 'strings' or "strings", true,
 *                                 false, null, new pkg.Class(args)
 *   on Class.method(args)         a public method on the last object of that class (simple name)
 *                                 that the engine received in a callback
 *   give Class.method(value)      the value the engine's native getter Class.method returns
 *   tap NAME                      a view of the top window, by id name or by its text
 *   type NAME text                text into a view of the top window, by id name
 *   back                          the back key
 * After each step it runs the main looper and the network until idle (bounded), prints each call
 * the engine received and saves the top window as target/start/step-N.png.
 * Command: mvn -q test -Dtest=host.Start -Dsteps="..." (see README).
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        Engine.print = true;
        StubServer.print = true;
        ShadowAlarmManager.setAutoSchedule(true); // alarms fire when due, as on a device
        Launch.bull();
        Engine.printNew();
        String steps = System.getProperty("steps", "");
        int n = 0;
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            n++;
            System.out.println("step " + n + ": " + step);
            Object result = step(step);
            Launch.settle();
            if (result != null) {
                System.out.println("returned: " + show(result));
            }
            Engine.printNew();
            save(new File("target/start/step-" + n + ".png"));
        }
    }

    private Object step(String step) throws Exception {
        String[] verb = step.split("\\s+", 2);
        String rest = verb.length > 1 ? verb[1].trim() : "";
        switch (verb[0]) {
            case "call":
            case "on":
            case "give": {
                Parser p = new Parser(rest);
                String name = p.name();
                List<Object> args = p.args();
                String cls = name.substring(0, name.lastIndexOf('.'));
                String method = name.substring(name.lastIndexOf('.') + 1);
                if (verb[0].equals("give")) {
                    Engine.give(name, args.get(0));
                    return null;
                }
                if (verb[0].equals("call")) {
                    return invoke(Class.forName(cls), null, method, args);
                }
                Object target = Engine.lastObject(cls);
                if (target == null) {
                    throw new IllegalStateException("the engine received no " + cls);
                }
                return invoke(target.getClass(), target, method, args);
            }
            case "tap": {
                find(rest).performClick();
                return null;
            }
            case "type": {
                String[] parts = rest.split("\\s+", 2);
                ((TextView) find(parts[0])).setText(parts.length > 1 ? parts[1] : "");
                return null;
            }
            case "back": {
                View top = top();
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return null;
            }
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    private static Object invoke(Class<?> cls, Object target, String name, List<Object> args) throws Exception {
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && (target != null || Modifier.isStatic(m.getModifiers()))) {
                Object[] values = fit(m, args);
                if (values != null) {
                    return m.invoke(target, values);
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " for " + args);
    }

    /** The arguments converted to the parameter types, or null when they do not fit. */
    static Object[] fit(Executable m, List<Object> args) {
        Class<?>[] types = m.getParameterTypes();
        if (types.length != args.size()) {
            return null;
        }
        Object[] out = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object a = args.get(i);
            Class<?> t = types[i];
            if (a == null) {
                if (t.isPrimitive()) {
                    return null;
                }
            } else if (a instanceof Number && (t == int.class || t == Integer.class)) {
                a = ((Number) a).intValue();
            } else if (a instanceof Number && (t == long.class || t == Long.class)) {
                a = ((Number) a).longValue();
            } else if (a instanceof Number && (t == float.class || t == Float.class)) {
                a = ((Number) a).floatValue();
            } else if (a instanceof Number && (t == double.class || t == Double.class)) {
                a = ((Number) a).doubleValue();
            } else if (a instanceof String && t == byte[].class) {
                a = ((String) a).getBytes(StandardCharsets.UTF_8);
            } else if (a instanceof Boolean && t == boolean.class) {
                // fits as it is
            } else if (!t.isInstance(a)) {
                return null;
            }
            out[i] = a;
        }
        return out;
    }

    /** The root view of the top window: the last one added (a dialog over the activity). */
    static View top() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        String[] names = (String[]) global.getMethod("getViewRootNames").invoke(instance);
        return (View) global.getMethod("getRootView", String.class).invoke(instance, names[names.length - 1]);
    }

    private static View find(String name) throws Exception {
        View view = find(top(), name);
        if (view == null) {
            throw new IllegalArgumentException("no view named " + name + " in the top window");
        }
        return view;
    }

    private static View find(View view, String name) {
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                if (view.getResources().getResourceEntryName(view.getId()).equals(name)) {
                    return view;
                }
            } catch (Exception e) {
                // no entry name for a generated id
            }
        }
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void save(File file) throws Exception {
        View view = top();
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    private static String show(Object o) {
        if (o instanceof byte[]) {
            return ((byte[]) o).length + " bytes";
        }
        if (o instanceof Object[]) {
            return java.util.Arrays.deepToString((Object[]) o);
        }
        return String.valueOf(o);
    }

    /** Reads a name and an argument list: name(arg, ...). */
    static class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        String name() {
            skip();
            int start = i;
            while (i < s.length() && (Character.isJavaIdentifierPart(s.charAt(i)) || s.charAt(i) == '.' || s.charAt(i) == '$')) {
                i++;
            }
            return s.substring(start, i);
        }

        List<Object> args() throws Exception {
            List<Object> args = new ArrayList<>();
            skip();
            if (i >= s.length() || s.charAt(i) != '(') {
                return args;
            }
            i++;
            skip();
            if (s.charAt(i) == ')') {
                i++;
                return args;
            }
            while (true) {
                args.add(value());
                skip();
                char c = s.charAt(i++);
                if (c == ')') {
                    return args;
                }
                if (c != ',') {
                    throw new IllegalArgumentException("expected , or ) at " + (i - 1) + " in " + s);
                }
            }
        }

        private Object value() throws Exception {
            skip();
            char c = s.charAt(i);
            if (c == '\'' || c == '"') {
                int end = s.indexOf(c, i + 1);
                String v = s.substring(i + 1, end);
                i = end + 1;
                return v;
            }
            if (c == '-' || Character.isDigit(c)) {
                int start = i++;
                while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '.')) {
                    i++;
                }
                String v = s.substring(start, i);
                if (v.endsWith("L")) {
                    return Long.parseLong(v.substring(0, v.length() - 1));
                }
                if (v.endsWith("f") || v.endsWith("d") || v.contains(".")) {
                    return Double.parseDouble(v.replaceAll("[fd]$", ""));
                }
                return Long.parseLong(v);
            }
            String word = name();
            switch (word) {
                case "true":
                    return true;
                case "false":
                    return false;
                case "null":
                    return null;
                case "new": {
                    Class<?> cls = Class.forName(name());
                    List<Object> args = args();
                    for (Constructor<?> k : cls.getConstructors()) {
                        Object[] values = fit(k, args);
                        if (values != null) {
                            return k.newInstance(values);
                        }
                    }
                    throw new NoSuchMethodException("new " + cls.getName() + args);
                }
                default:
                    throw new IllegalArgumentException("cannot read " + word + " in " + s);
            }
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}
