package com.sydelix.lcm.socialprovider;

import android.app.Activity;
import android.content.Intent;

/**
 * A social login provider kept by LCMApplication; the SDK forwards the activity's callbacks to it.
 */
public abstract class SocialProvider {

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);
}
