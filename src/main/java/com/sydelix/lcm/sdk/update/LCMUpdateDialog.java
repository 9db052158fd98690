/*
 * Shows a download-progress dialog with a description, a horizontal bar and a "current / total KB"
 * line. A single static reference holds the dialog on screen. show replaces any earlier dialog,
 * progress updates it, and close dismisses it and clears the reference. Progress and close calls
 * made while no dialog is shown do nothing.
 */
package com.sydelix.lcm.sdk.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The progress dialog shown while the update downloads: the update's description, a bar and the
 * KB count. One at a time; it keeps 80% of the screen width across rotations.
 */
public class LCMUpdateDialog extends Dialog {

    private static LCMUpdateDialog current;

    private final ProgressBar bar;
    private final TextView count;

    private LCMUpdateDialog(Activity activity, String description) {
        super(activity);
        // The dialog cannot be cancelled, so back or an outside touch cannot hide it while the
        // download runs; only close() dismisses it.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Sixteen dp of padding converted to pixels, e.g. a density of 2.0 gives 32 px.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(activity);
        text.setText(description);
        bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        count = new TextView(activity);
        layout.addView(text);
        layout.addView(bar);
        layout.addView(count);
        setContentView(layout);
    }

    static void show(Activity activity, String description) {
        close();
        current = new LCMUpdateDialog(activity, description);
        current.show();
        // Applied right after show(), so the 80% width is set on the first display and not only
        // after a rotation.
        onConfigurationChanged(activity.getResources().getConfiguration());
    }

    static void progress(int totalKb, int currentKb) {
        if (current != null) {
            // The maximum is reset on every call, so the total may change between updates.
            current.bar.setMax(totalKb);
            current.bar.setProgress(currentKb);
            current.count.setText(currentKb + " / " + totalKb + " KB");
        }
    }

    static void close() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        if (current != null && current.getWindow() != null) {
            // The width is taken from the whole screen, e.g. 1080 px gives 864 px. The
            // multiplication runs first, so integer division loses nothing before it.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels * 4 / 5;
            current.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
