package com.sydelix.lcm.store.dena.cn.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sydelix.lcm.store.StoreProvider;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.store.dena.cn.utils.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import host.AccountServer;
import host.Engine;
import host.Launch;
import host.StubServer;
import jp.ixdaro.Yggdrasil.BULL;

/** Test support for the account screens: a logged-in BULL, screens opened from intents, taps. */
public class Screens {
    private static int next = 1000;

    /** Starts BULL with a new store account logged in (its token in the store's VolleyManager). */
    public static AccountServer.Account login(BULL bull) {
        String token = "token-" + (++next);
        VolleyManager.getInstance(bull).setAccessToken(token);
        return AccountServer.account(token);
    }

    /** The store provider as LCMSDK.init makes it for the CN store. */
    public static StoreProvider store(BULL bull) throws Exception {
        Map<String, String> info = new HashMap<>();
        info.put("apiProvider", "dena");
        info.put("storeType", "dena");
        return StoreProvider.getInstance(bull, info, new JSONObject().put("domain", "lcm").put("isMigration", false).toString());
    }

    /** Opens the screen an intent names (as started by the program) and lets it load. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Launch.settle();
        return activity;
    }

    /** The intent the activity started last, as the system would resolve it. */
    public static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null && intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(activity.getPackageManager()));
        }
        return intent;
    }

    public static View view(Activity activity, String id) {
        return activity.findViewById(LCMResource.getInstance(activity).getId(id));
    }

    public static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    public static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    public static void tap(Activity activity, String id) {
        view(activity, id).performClick();
        Launch.settle();
    }

    /** Taps a view whose click sends a request to that path; waits for the request and its answer. */
    public static void tap(Activity activity, String id, String path) {
        int before = count(path);
        view(activity, id).performClick();
        await(path, before);
    }

    /** Waits until the server has more requests to that path than before, then settles. */
    public static void await(String path, int before) {
        for (long end = System.currentTimeMillis() + 10000; count(path) == before && System.currentTimeMillis() < end; ) {
            Engine.idle(50);
        }
        Launch.settle();
    }

    public static int count(String path) {
        int n = 0;
        for (StubServer.Request r : StubServer.requests()) {
            n += r.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** Taps the grid item of the account screen with that id. */
    public static void tapItem(Activity activity, String itemId) {
        GridView grid = (GridView) view(activity, "account_fun_gridview");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (itemId.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("id"))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                Launch.settle();
                return;
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    /** The label the grid shows for the item with that id. */
    public static String itemLabel(Activity activity, String itemId) {
        GridView grid = (GridView) view(activity, "account_fun_gridview");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (itemId.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("id"))) {
                View item = grid.getAdapter().getView(i, null, grid);
                return ((TextView) item.findViewById(LCMResource.getInstance(activity).getId("btnName"))).getText().toString();
            }
        }
        return null;
    }

    public static String string(Activity activity, String name) {
        return LCMResource.getInstance(activity).getString(name);
    }

    /** The last toast, or "". */
    public static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text;
    }
}
