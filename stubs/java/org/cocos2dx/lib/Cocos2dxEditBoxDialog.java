/*
 * Stand-in for the engine's edit-box dialog (the native engine is absent from this project): the
 * dialog the engine opens for text input, with the static close the game calls.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxEditBoxDialog extends Dialog {
    private static Cocos2dxEditBoxDialog sCurrent;

    public Cocos2dxEditBoxDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        sCurrent = this;
    }

    public static void closeDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sCurrent != null) {
                    sCurrent.dismiss();
                    sCurrent = null;
                }
            }
        });
    }
}
