/*
 * Host stand-in: starts the app as Android would (Robolectric makes App from the manifest, then BULL
 * from its launcher intent up to onResume), with the server stand-in running.
 */
package host;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
}
