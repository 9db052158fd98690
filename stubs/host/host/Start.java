/*
 * The start (host stand-in): runs the app under Robolectric as Android would, then plays the
 * absent engine's part with the steps given in -Dsteps, in order, separated by ';':
 *   call pkg.Class.method(args)   a public static method of a project class, as the engine calls
 *                                 it through JNI; args: numbers, 'strings' or "strings", true,
 *                                 false, null, new pkg.Class(args)
 *   on Class.method(args)         a public method on the last object of that class (simple name)
 *                                 that the engine received in a callback
 *   give Class.method(value)      the value the engine's native getter Class.method returns
 *   tap NAME                      a view, by id name or by its text, in the top window that shows
 *                                 one (an item of a list or grid is clicked at its position)
 *   type NAME text                text into a view, by id name, found as for tap; text written as
 *                                 =pkg.Class.method(args) is what that static method returns
 *   tap X Y                       a finger down and up at a point of the top window
 *   drag X1 Y1 X2 Y2              a finger down at one point, moved in small steps, up at the other
 *   back                          the back key, to the top window that takes keys
 * tap and type reach only views that are shown and enabled. After each step it runs the main looper
 * and the network until idle (bounded), lets a second pass on its clock, does Android's part for
 * what the app started (Launch.run), prints each call the engine received, each new toast and
 * notification, and saves the screen (every window at its place) as target/start/step-N.png.
 * Command: mvn -q test -Dtest=host.Start -Dsteps="..." (see README).
 */
package host;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        Engine.print = true;
        StubServer.print = true;
        ShadowAlarmManager.setAutoSchedule(true); // alarms fire when due, as on a device
        Launch.bull();
        Launch.run();
        Engine.printNew();
        printShown();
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
            // A moment passes before the next step, as between a user's taps: animations end.
            Device.pass(1);
            Launch.run();
            if (result != null) {
                System.out.println("returned: " + show(result));
            }
            Engine.printNew();
            printShown();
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
                if (rest.matches("-?[\\d.]+\\s+-?[\\d.]+")) {
                    String[] at = rest.split("\\s+");
                    touch(Float.parseFloat(at[0]), Float.parseFloat(at[1]), Float.parseFloat(at[0]), Float.parseFloat(at[1]));
                    return null;
                }
                View view = find(rest);
                // A label taps the control that holds it, and an item of a list or grid is clicked
                // at its position, as a finger on it would.
                while (true) {
                    if (!view.isEnabled()) {
                        System.out.println("not enabled: " + rest);
                        return null;
                    }
                    if (view.isClickable()) {
                        view.performClick();
                        return null;
                    }
                    if (view.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) view.getParent();
                        int position = list.getPositionForView(view);
                        list.performItemClick(view, position, list.getItemIdAtPosition(position));
                        return null;
                    }
                    if (!(view.getParent() instanceof View)) {
                        return null;
                    }
                    view = (View) view.getParent();
                }
            }
            case "drag": {
                String[] at = rest.split("\\s+");
                touch(Float.parseFloat(at[0]), Float.parseFloat(at[1]), Float.parseFloat(at[2]), Float.parseFloat(at[3]));
                return null;
            }
            case "type": {
                String[] parts = rest.split("\\s+", 2);
                View view = find(parts[0]);
                if (!view.isEnabled()) {
                    System.out.println("not enabled: " + parts[0]);
                    return null;
                }
                String text = parts.length > 1 ? parts[1] : "";
                if (text.startsWith("=")) {
                    // =pkg.Class.method(args): what that static method returns, such as a code
                    // that the server stand-in sent.
                    Parser p = new Parser(text.substring(1));
                    String name = p.name();
                    text = String.valueOf(invoke(Class.forName(name.substring(0, name.lastIndexOf('.'))), null,
                            name.substring(name.lastIndexOf('.') + 1), p.args()));
                }
                ((TextView) view).setText(text);
                return null;
            }
            case "back": {
                View top = focused();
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

    /**
     * A finger on the top window: down at (x1, y1) and, where the point moves, held a moment, then
     * moved in small steps to (x2, y2), then up. The points are the window's; the raw points are
     * the screen's, as the window's place gives them.
     */
    private static void touch(float x1, float y1, float x2, float y2) throws Exception {
        View root = top();
        Rect at = place(root);
        float left = at.left;
        float topY = at.top;
        long down = SystemClock.uptimeMillis();
        finger(root, down, MotionEvent.ACTION_DOWN, x1, y1, left, topY);
        if (x1 != x2 || y1 != y2) {
            Engine.idle(150);
            int steps = 10;
            for (int i = 1; i <= steps; i++) {
                finger(root, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps, left, topY);
                Engine.idle(10);
            }
        }
        finger(root, down, MotionEvent.ACTION_UP, x2, y2, left, topY);
    }

    private static void finger(View root, long down, int action, float x, float y, float left, float topY) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, left + x, topY + y, 0);
        event.offsetLocation(-left, -topY);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    private final Set<Object> shown = new HashSet<>();

    /** Prints each toast and notification that is new since the last step. */
    private void printShown() {
        Application app = RuntimeEnvironment.getApplication();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            if (shown.add(toast)) {
                Object text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
                if (text == null && toast.getView() != null) {
                    text = texts(toast.getView());
                }
                System.out.println("toast: " + text);
            }
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            if (shown.add(posted.getNotification())) {
                Notification n = posted.getNotification();
                System.out.println("notification: " + posted.getId() + " " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    out.append(out.length() > 0 ? " " : "").append(text);
                }
            }
        }
        return out.toString();
    }

    /** The root views of the windows, the top one last (a dialog over its activity). */
    static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        List<View> views = new ArrayList<>();
        for (String name : (String[]) global.getMethod("getViewRootNames").invoke(instance)) {
            views.add((View) global.getMethod("getRootView", String.class).invoke(instance, name));
        }
        return views;
    }

    /** The root view of the top window. */
    static View top() throws Exception {
        List<View> windows = windows();
        return windows.get(windows.size() - 1);
    }

    /** The top window that takes keys: an overlay that is not focusable does not. */
    private static View focused() throws Exception {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i > 0; i--) {
            ViewGroup.LayoutParams params = windows.get(i).getLayoutParams();
            if (!(params instanceof WindowManager.LayoutParams)
                    || (((WindowManager.LayoutParams) params).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return windows.get(i);
            }
        }
        return windows.get(0);
    }

    /** A view shown in a window, by id name or text, looked for from the top window down. */
    private static View find(String name) throws Exception {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = find(windows.get(i), name);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view named " + name + " shown in a window");
    }

    private static View find(View view, String name) {
        if (!view.isShown()) {
            return null;
        }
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

    /** Where a window stands on the screen, as its gravity and offsets place it. */
    private static Rect place(View window) {
        Rect at = new Rect();
        if (window.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            DisplayMetrics screen = window.getResources().getDisplayMetrics();
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(),
                    new Rect(0, 0, screen.widthPixels, screen.heightPixels), params.x, params.y, at);
        }
        return at;
    }

    /** Draws the screen: each window at its place, the top one last. */
    private static void save(File file) throws Exception {
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View view : windows()) {
            if (view.getVisibility() != View.VISIBLE || !(view.getLayoutParams() instanceof WindowManager.LayoutParams)) {
                continue;
            }
            Rect at = place(view);
            canvas.save();
            canvas.translate(at.left, at.top);
            view.draw(canvas);
            canvas.restore();
        }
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
