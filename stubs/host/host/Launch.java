/*
 * Host stand-in: starts the app as Android would (Robolectric makes App from the manifest, then BULL
 * from its launcher intent up to onResume), with the server stand-in running. For the start command,
 * run() then does Android's part for what the app started: its activities (created up to onResume,
 * taken down when they finish, their result handed to the activity that asked for it) and its
 * services (created and given each start's intent). Intents for other apps are printed.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.content.res.TypedArray;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixdaro.Yggdrasil.BULL;

public class Launch {

    public static ActivityController<BULL> controller;

    public static BULL bull() {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // An installed app is always signed: the host's certificate for the package.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100c0ffee")};
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(BULL.class, intent).setup();
        stack.clear();
        stack.add(new Task(controller, null, -1));
        settle();
        return controller.get();
    }

    /**
     * Runs the main looper until it and the server stand-in have been quiet for a moment, for at
     * most ten seconds.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 4 && System.currentTimeMillis() < end) {
            int before = StubServer.requests().size() + Engine.calls().size();
            Engine.idle(50);
            quiet = StubServer.busy() || StubServer.requests().size() + Engine.calls().size() != before ? 0 : quiet + 1;
        }
    }

    /** An activity of this app that the host runs, and who asked for its result. */
    private static class Task {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;
        boolean stopped;

        Task(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /** The app's running activities, the top one last. */
    private static final List<Task> stack = new ArrayList<>();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    /**
     * Android's part after a step, until nothing more happens: starts what the app started, takes
     * down what finished and hands on its result.
     */
    public static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean busy = true;
        while (busy) {
            busy = false;
            IntentForResult started;
            while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
                startActivity(app, started.intent, started.requestCode);
                busy = true;
            }
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(app, service);
                busy = true;
            }
            while ((service = shadowOf(app).getNextStoppedService()) != null) {
                stopService(service);
                busy = true;
            }
            for (String name : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                    services.remove(name).destroy();
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    finish(i);
                    busy = true;
                }
            }
            settle();
        }
    }

    private static void startActivity(Context app, Intent intent, int requestCode) throws Exception {
        ActivityInfo info = intent.resolveActivityInfo(app.getPackageManager(), 0);
        if (info == null || !info.packageName.equals(app.getPackageName())) {
            System.out.println("started: " + intent);
            return;
        }
        Task caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (caller != null && caller.controller.get().isResumed()) {
            caller.controller.pause();
        }
        Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> child = Robolectric.buildActivity(cls, intent).setup();
        stack.add(new Task(child, caller == null ? null : caller.controller.get(), requestCode));
        // A caller that the new window covers whole is stopped; one under a translucent or floating
        // window only stays paused.
        TypedArray theme = child.get().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        boolean covers = !theme.getBoolean(0, false) && !child.get().getWindow().isFloating();
        theme.recycle();
        if (caller != null && covers) {
            caller.controller.stop();
            caller.stopped = true;
        }
    }

    private static void finish(int index) {
        Task task = stack.remove(index);
        Activity finished = task.controller.get();
        if (finished.isResumed()) {
            task.controller.pause();
        }
        if (index == stack.size() && !stack.isEmpty()) {
            Task below = stack.get(stack.size() - 1);
            ActivityController<? extends Activity> under = below.controller;
            if (below.stopped) {
                under.restart();
                below.stopped = false;
            }
            if (task.caller == under.get() && task.requestCode >= 0) {
                shadowOf(under.get()).callOnActivityResult(task.requestCode, shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            }
            under.resume();
        } else if (task.caller != null && task.requestCode >= 0) {
            shadowOf(task.caller).callOnActivityResult(task.requestCode, shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        }
        if (!task.stopped) {
            task.controller.stop();
        }
        task.controller.destroy();
    }

    private static void startService(Context app, Intent intent) throws Exception {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            System.out.println("started: " + intent);
            return;
        }
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private static void stopService(Intent intent) {
        ServiceController<? extends Service> service =
                intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
        if (service != null) {
            service.destroy();
        }
    }
}
