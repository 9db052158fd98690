/*
 * Builds the menubar's views in code: three stacked icon ImageViews and a horizontal item list
 * that starts hidden. setMenubarList fills the list with one fixed-width tile per JSON item. Each
 * tile's tap goes to MenubarController and then becomes a click on the inner icon.
 * getMenubarListWidth gives the width the list needs, and resetMenubar anchors the list to the
 * side it opens toward. The child views are public fields, left for other code to show, hide and
 * move.
 */
package com.sydelix.lcm.store.dena.menubar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.store.dena.cn.utils.VolleyManager;

import java.util.List;

import org.json.JSONObject;

/**
 * The floating bar MenubarController adds to the window: the round icon (outer image, inner touch
 * area, half-icon for silent mode) and the list of menu items that slides out beside it.
 */
public class MenubarView extends RelativeLayout {
    private static final String TAG = MenubarView.class.getSimpleName();
    private static final String TYPE_NATIVE = "native";

    public ImageView menubarIconSilent;
    public ImageView menubarIconInner;
    public ImageView menubarIconOuter;
    public HorizontalScrollView menubarScrollLayout;
    public LinearLayout menubarListContainer;
    public RelativeLayout menubarListLayout;

    private Activity mActivity;
    private LCMResource R;
    /**
     * Pixel size of each icon's height and of each list tile's width, taken from a dimension
     * resource.
     */
    private int itemWidth;
    /**
     * The last list given to setMenubarList. It is null until then, and getMenubarListWidth reads
     * null as zero items.
     */
    private List<JSONObject> menubarList;

    public MenubarView(Activity activity) {
        super(activity);
        mActivity = activity;
        R = LCMResource.getInstance(activity);
        itemWidth = getResources().getDimensionPixelSize(R.getDimenId("dena_store_menubar_width"));

        // list layout (from the icon's centre) > scroll layout (background, slides) > container
        menubarListContainer = new LinearLayout(activity);
        menubarListContainer.setOrientation(LinearLayout.HORIZONTAL);
        menubarScrollLayout = new HorizontalScrollView(activity);
        menubarScrollLayout.setHorizontalScrollBarEnabled(false);
        // The list starts hidden. Its layout is added before the icons, so the icons, added later,
        // draw above it.
        menubarScrollLayout.setVisibility(View.GONE);
        menubarScrollLayout.addView(menubarListContainer, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        menubarListLayout = new RelativeLayout(activity);
        menubarListLayout.addView(menubarScrollLayout, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(menubarListLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        // The inner icon is the touch area over the outer one, which turns as the list opens.
        menubarIconOuter = addIcon("dena_store_menubar_icon", itemWidth);
        menubarIconInner = addIcon(null, itemWidth);
        // Half as wide as the other icons but the same height, since addIcon always uses itemWidth
        // for the height.
        menubarIconSilent = addIcon(null, itemWidth / 2);
        menubarIconSilent.setVisibility(View.GONE);
    }

    /**
     * Every icon is itemWidth tall whatever width is passed, and a null drawable leaves the
     * ImageView empty. No alignment rules are set, so each icon sits at the RelativeLayout's
     * top-left corner.
     */
    private ImageView addIcon(String drawable, int width) {
        ImageView icon = new ImageView(mActivity);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        if (drawable != null) {
            icon.setImageDrawable(R.getDrawable(drawable));
        }
        addView(icon, new LayoutParams(width, itemWidth));
        return icon;
    }

    /**
     * One item per entry: its icon ("icon_url": a drawable name or an http url) over its
     * "description". A tap opens the item and folds the list up.
     */
    public void setMenubarList(List<JSONObject> list) {
        menubarList = list;
        // Old tiles are removed first, so a second call replaces the list instead of adding to it.
        menubarListContainer.removeAllViews();
        for (final JSONObject item : list) {
            LinearLayout itemView = new LinearLayout(mActivity);
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(mActivity);
            String iconUrl = item.optString("icon_url");
            // Any icon_url starting with http, https included, loads through Volley. Anything
            // else, including a missing icon_url, is looked up as a drawable name.
            if (iconUrl.startsWith("http")) {
                VolleyManager.getInstance(mActivity).loadImage(iconUrl, icon);
            } else {
                icon.setImageDrawable(R.getDrawable(iconUrl));
            }
            // Zero height with weight 1 gives the icon whatever tile height the text leaves over.
            itemView.addView(icon, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            TextView text = new TextView(mActivity);
            text.setText(item.optString("description"));
            text.setTextSize(10);
            text.setSingleLine();
            text.setTextColor(getResources().getColor(R.getColor("dena_store_menubar_text")));
            itemView.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MLog.i(TAG, "item:" + item);
                    // Only the exact type "native" opens native UI. Any other or missing type
                    // opens the content as a web page titled with the description.
                    if (TYPE_NATIVE.equals(item.optString("type"))) {
                        MenubarController.openNativeUI(mActivity, item.optString("content"));
                    } else {
                        MenubarController.openWebView(mActivity, item.optString("content"),
                                item.optString("description"));
                    }
                    // Goes through the inner icon's own click listener instead of hiding the list
                    // here, so the fold is whatever that listener does. With no listener set, this
                    // click does nothing more.
                    menubarIconInner.performClick();
                }
            });
            menubarListContainer.addView(itemView, new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
        }
    }

    public int getMenubarListWidth() {
        // Example: four items at an itemWidth of 120 px give 480. The result counts the last list
        // given, not the tiles' measured widths.
        return menubarList == null ? 0 : menubarList.size() * itemWidth;
    }

    /**
     * Puts the list on the side it opens toward and scrolls it back to its start.
     */
    public void resetMenubar(boolean toRight) {
        // The cast holds because the constructor added this layout with RelativeLayout params.
        LayoutParams params = (LayoutParams) menubarListLayout.getLayoutParams();
        // The opposite side's rule is removed first so both alignment rules never hold at once.
        // toRight anchors the list to the parent's left edge, so it extends rightward.
        params.removeRule(toRight ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
        params.addRule(toRight ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
        // Returns the list to its first item, whatever it was scrolled to last time.
        menubarScrollLayout.scrollTo(0, 0);
    }
}
