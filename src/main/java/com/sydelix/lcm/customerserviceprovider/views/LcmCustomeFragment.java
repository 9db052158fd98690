package com.sydelix.lcm.customerserviceprovider.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the customer-service tabs: keeps the activity the tab is attached to.
 */
public class LcmCustomeFragment extends Fragment {

    private Activity currentActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        currentActivity = (Activity) context;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
