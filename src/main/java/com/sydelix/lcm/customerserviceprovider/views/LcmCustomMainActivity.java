/*
 * Support screen that puts an FAQ tab and a manual-support tab in a ViewPager. The pager is built
 * in code, added to a FrameLayout from the content layout and tied to an LcmTabLayout. The domain
 * comes from the intent's "domain" extra, or from CustomerServiceProvider when that extra is
 * absent. Resume and pause events are forwarded to the provider's lifecycle listener when one is
 * set.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.sydelix.lcm.customerserviceprovider.CSLog;
import com.sydelix.lcm.customerserviceprovider.CustomerServiceProvider;
import com.sydelix.lcm.customerserviceprovider.utils.Res;

import java.util.LinkedList;
import java.util.List;

public class LcmCustomMainActivity extends FragmentActivity {

    private List<Fragment> fragments;

    private void initViews() {
        fragments = new LinkedList<Fragment>();
        Intent intent =getIntent();
        String domain= intent.getStringExtra("domain");
        if (domain == null) {
            domain = CustomerServiceProvider.getInstance(this).getDomain();
        }
        LcmCustomFaqFragment lcmCustomFaqFragment = new LcmCustomFaqFragment(domain);
        LcmCustomManualFragment lcmCustomManualFragment = new LcmCustomManualFragment(domain);
        // Both fragments get the intent's extras as their arguments. When the intent has no extras
        // the bundle is null, and the fragments keep the domain given to their constructors.
        Bundle bundle=getIntent().getExtras();
        lcmCustomManualFragment.setArguments(bundle);
        lcmCustomFaqFragment.setArguments(bundle);
        fragments.add(lcmCustomFaqFragment);
        fragments.add(lcmCustomManualFragment);

        // The titles array below must stay in the same order as the fragments list, with FAQ first
        // and manual second.
        String faqTitle = Res.getString(this,"lcm_custom_faq");
        String manualCustomTitle = Res.getString(this,"lcm_custom_manual");

        ViewPager viewPager = new ViewPager(this);
        // A view created in code has no id of its own, so one is taken from the resources.
        viewPager.setId(Res.getId(this, "easy_vp"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout container = (FrameLayout) findViewById(Res.getId(this,"view_pager_layout"));
        container.addView(viewPager, layoutParams);
        viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(),
                new String[]{faqTitle, manualCustomTitle}, fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                CSLog.i("viewPager", "onPageScrollStateChanged:" + state);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden on every scroll-state change while the input method is
                // active, so it does not stay open when the user swipes to the other tab.
                boolean isOpen = imm != null && imm.isActive();//isOpen若返回true，则表示输入法打开
                if (isOpen) {
                    CSLog.i("viewPager","======="+getCurrentFocus());
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        });
        LcmTabLayout lcmTabLayout = (LcmTabLayout) findViewById(Res.getId(this, "custom_tl_tabs"));
        lcmTabLayout.setViewPager(viewPager);
        lcmTabLayout.setTextColorResource(Res.getDrawable(this, "custom_tabs_color"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initViews, which looks up view_pager_layout and custom_tl_tabs in
        // this layout and uses them without a null check.
        setContentView(Res.getLayout(this, "lcm_custom_main"));
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CustomerServiceProvider.LifeCycleListener listener = CustomerServiceProvider.getInstance(this).getLifeCycleListener();
        // No listener may be registered, so the forward is skipped when it is null; onPause below
        // does the same.
        if (listener != null) {
            listener.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CustomerServiceProvider.LifeCycleListener listener = CustomerServiceProvider.getInstance(this).getLifeCycleListener();
        if (listener != null) {
            listener.onPause(this);
        }
    }

    /**
     * Takes a View so it can serve as a click handler. The view is ignored and the activity simply
     * finishes.
     */
    public void stopActivity(View view) {
        finish();
    }
}
