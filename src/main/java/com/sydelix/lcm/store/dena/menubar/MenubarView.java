package com.sydelix.lcm.store.dena.menubar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydelix.lcm.store.dena.cn.utils.LCMResource;

import java.util.List;

import org.json.JSONObject;

/**
 * The floating menubar: the icon (outer ring, inner button, half-icon when silent) and the list
 * of items that MenubarController slides out beside it.
 */
public class MenubarView extends RelativeLayout {

    public ImageView menubarIconSilent;
    public View menubarIconInner;
    public View menubarIconOutter;
    public View menubarScrollLayout;
    public ViewGroup menubarListContainer;
    public View menubarListLayout;

    private final Activity mActivity;
    private final LCMResource R;

    public MenubarView(Activity activity) {
        super(activity);
        mActivity = activity;
        R = LCMResource.getInstance(activity);

        RelativeLayout scrollLayout = new RelativeLayout(activity);
        scrollLayout.setVisibility(View.GONE);
        menubarScrollLayout = scrollLayout;
        addView(scrollLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        HorizontalScrollView listLayout = new HorizontalScrollView(activity);
        menubarListLayout = listLayout;
        scrollLayout.addView(listLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout listContainer = new LinearLayout(activity);
        listContainer.setOrientation(LinearLayout.HORIZONTAL);
        listContainer.setGravity(Gravity.CENTER_VERTICAL);
        menubarListContainer = listContainer;
        listLayout.addView(listContainer);

        menubarIconOutter = new ImageView(activity);
        ((ImageView) menubarIconOutter).setImageDrawable(R.getDrawable("dena_store_menubar_icon"));
        addView(menubarIconOutter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        menubarIconInner = new ImageView(activity);
        addView(menubarIconInner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        menubarIconSilent = new ImageView(activity);
        menubarIconSilent.setVisibility(View.GONE);
        addView(menubarIconSilent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * One item per entry: icon_url (a drawable name or a URL), description, and type "native"
     * (content is an action) or a web page (content is its URL).
     */
    public void setMenubarList(List<JSONObject> menubarList) {
        menubarListContainer.removeAllViews();
        for (final JSONObject item : menubarList) {
            TextView itemView = new TextView(mActivity);
            itemView.setText(item.optString("description"));
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(8, 0, 8, 0);
            itemView.setCompoundDrawablesWithIntrinsicBounds(null, R.getDrawable(item.optString("icon_url")), null, null);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("native".equals(item.optString("type"))) {
                        MenubarController.openNativeUI(mActivity, item.optString("content"));
                    } else {
                        MenubarController.openWebView(mActivity, item.optString("content"), null);
                    }
                }
            });
            menubarListContainer.addView(itemView);
        }
    }

    public int getMenubarListWidth() {
        menubarListContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return menubarListContainer.getMeasuredWidth();
    }

    /**
     * Puts the icons on the side the list slides away from: left when it opens to the right.
     */
    public void resetMenubar(boolean toRight) {
        int side = toRight ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT;
        for (View view : new View[]{menubarIconOutter, menubarIconInner, menubarScrollLayout}) {
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.removeRule(ALIGN_PARENT_LEFT);
            params.removeRule(ALIGN_PARENT_RIGHT);
            params.addRule(side);
            view.setLayoutParams(params);
        }
    }
}
