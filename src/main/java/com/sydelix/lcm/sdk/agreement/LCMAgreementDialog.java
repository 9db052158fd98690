/*
 * Builds and shows the agreement dialog with AlertDialog.Builder, and keeps the last shown dialog
 * in a static holder. A later configuration change can then resize it through getInstance.
 * getInstance returns null until showDialog has run once, and each showDialog call replaces the
 * held instance.
 */
package com.sydelix.lcm.sdk.agreement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.sydelix.lcm.store.dena.cn.utils.LCMResource;

/**
 * The user agreement dialog. A null title or button text takes the default from resources; a
 * null negative listener shows no negative button.
 */
public class LCMAgreementDialog {

    /**
     * Set by each showDialog call and null before the first one, so callers of getInstance must
     * allow for null.
     */
    private static LCMAgreementDialog mInstance;

    private AlertDialog dialog;

    public static LCMAgreementDialog getInstance() {
        return mInstance;
    }

    public static void showDialog(Activity activity, String title, String content, String positiveText,
                                  DialogInterface.OnClickListener onPositive, String negativeText,
                                  DialogInterface.OnClickListener onNegative, boolean cancelable) {
        LCMResource R = LCMResource.getInstance(activity);
        // The title and positive button fall back to resource strings, but the message is passed
        // through as given.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title != null ? title : R.getString("lcm_agreement_title"))
                .setMessage(content)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText != null ? positiveText : R.getString("lcm_agreement_agree"), onPositive);
        if (onNegative != null) {
            builder.setNegativeButton(negativeText, onNegative);
        }
        // A new holder is made per call, so onConfigurationChanged reaches only the most recently
        // shown dialog, even if an earlier one is still open.
        mInstance = new LCMAgreementDialog();
        mInstance.dialog = builder.show();
    }

    /**
     * Lays the dialog out again for the new orientation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (dialog != null && dialog.isShowing()) {
            // Full screen width, with height fitted to the content; a dismissed or never shown
            // dialog is left alone by the check above.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
