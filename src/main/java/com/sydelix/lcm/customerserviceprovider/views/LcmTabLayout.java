/*
 * Builds one equal-width TextView tab per pager page and switches the pager when a tab is tapped.
 * A page listener keeps only the current page's tab in the selected state.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of the pager: a tap shows that page, and the tab of the shown
 * page is selected (its colour comes from the state list given to setTextColorResource).
 */
public class LcmTabLayout extends LinearLayout {

    private ViewPager viewPager;

    public LcmTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        // The pager needs its adapter set before this call. Old tabs are removed, so the row
        // matches the adapter's current count.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the row evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the starting page's tab, because onPageSelected only fires on later changes.
        select(pager.getCurrentItem());
    }

    /**
     * Only colours tabs that already exist, so call it after setViewPager.
     */
    public void setTextColorResource(int resId) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColorStateList(resId));
        }
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // The selected state picks the tab's colour from its colour state list.
            getChildAt(i).setSelected(i == position);
        }
    }
}
