/*
 * Holds one process-wide provider that stores the service domain and a lifecycle listener, and
 * starts the customer-service activity with that domain as an extra. The setters return the
 * provider, so calls can be chained before showCS.
 */
package com.sydelix.lcm.customerserviceprovider;

import android.app.Activity;
import android.content.Intent;

import com.sydelix.lcm.customerserviceprovider.views.LcmCustomMainActivity;

/**
 * Opens the customer-service screen (FAQ and manual tabs) for the given server domain, and hands
 * that screen's pause and resume to the listener the SDK sets.
 */
public class CustomerServiceProvider {

    private static CustomerServiceProvider instance;

    private String domain;

    private LifeCycleListener lifeCycleListener;

    public interface LifeCycleListener {
        void onPause(Activity activity);

        void onResume(Activity activity);
    }

    public static synchronized CustomerServiceProvider getInstance(Activity activity) {
        if (instance == null) {
            // Only the first call initialises CSLog with the given activity; later calls return
            // the same instance whatever activity they pass.
            CSLog.init(activity);
            instance = new CustomerServiceProvider();
        }
        return instance;
    }

    public CustomerServiceProvider setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public String getDomain() {
        return domain;
    }

    public CustomerServiceProvider setLifeCycleListener(LifeCycleListener lifeCycleListener) {
        this.lifeCycleListener = lifeCycleListener;
        return this;
    }

    public LifeCycleListener getLifeCycleListener() {
        return lifeCycleListener;
    }

    public void showCS(Activity activity) {
        CSLog.d("CustomerServiceProvider", "showCS domain=" + domain);
        Intent intent = new Intent(activity, LcmCustomMainActivity.class);
        // The extra carries whatever domain holds at this moment, which is null if setDomain was
        // never called.
        intent.putExtra("domain", domain);
        activity.startActivity(intent);
    }
}
