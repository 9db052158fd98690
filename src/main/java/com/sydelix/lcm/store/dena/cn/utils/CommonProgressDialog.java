package com.sydelix.lcm.store.dena.cn.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal spinner that the user cannot cancel; its callers show and dismiss it.
 */
public class CommonProgressDialog extends ProgressDialog {

    public CommonProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
