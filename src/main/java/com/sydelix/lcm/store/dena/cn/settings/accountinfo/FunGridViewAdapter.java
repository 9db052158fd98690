/*
 * Supplies the cells of an account-settings grid, turning each map in itemLst into a cell with an
 * icon and a label. For the ids email, phone, password, realname and logout, getView replaces the
 * map's label with text taken from the current UserInfo or from a string resource. It loads the
 * icon from the network when it is an http address and otherwise uses a bundled drawable. It then
 * shows or hides four divider lines from the cell's position, treating the grid as two cells per
 * row. Views are recycled through a ViewHolder kept in the view tag, and setData swaps the
 * UserInfo that later getView calls read.
 */
package com.sydelix.lcm.store.dena.cn.settings.accountinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelix.lcm.store.dena.cn.settings.UserInfo;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.store.dena.cn.utils.VolleyManager;

import java.util.List;
import java.util.Map;

public class FunGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so getCount and getView always reflect the caller's current list; each
     * map is read under the keys id, icon and buttonName.
     */
    private List<Map<String, Object>> itemLst;
    private UserInfo mUserInfo;
    /**
     * Looks up layouts, view ids, strings and drawables by their resource names at run time.
     */
    private LCMResource R;

    public FunGridViewAdapter(Context context, List<Map<String, Object>> itemLst, UserInfo userInfo) {
        this.context = context;
        this.itemLst = itemLst;
        this.mUserInfo = userInfo;
        this.R = LCMResource.getInstance(context);
    }

    @Override
    public int getCount() {
        return itemLst.size();
    }

    @Override
    public Object getItem(int position) {
        return itemLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and looks up the child views only for a new row; a recycled row reuses the
        // holder stored in its tag, so the tag must always be set together with the holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = R.getLayoutForView("dena_store_cn_settings_account_func_items");
            viewHolder.btnIconIv = (ImageView) convertView.findViewById(R.getId("btnIcon"));
            viewHolder.btnNameTv = (TextView) convertView.findViewById(R.getId("btnName"));
            viewHolder.lineRightTv = convertView.findViewById(R.getId("line_right"));
            viewHolder.lineBottomTv = convertView.findViewById(R.getId("line_bottom"));
            viewHolder.lineTopTv = convertView.findViewById(R.getId("line_top"));
            viewHolder.lineLeftTv = convertView.findViewById(R.getId("line_left"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each map needs a non-null String under id, because a switch on a null String throws
        // NullPointerException.
        Map<String, Object> itemMap = itemLst.get(position);
        String id = (String) itemMap.get("id");
        String icon = (String) itemMap.get("icon");
        // A missing icon becomes an empty string, so the startsWith checks below are safe and fall
        // through to the bundled drawable.
        if (icon == null) {
            icon = "";
        }
        String buttonName = (String) itemMap.get("buttonName");
        // For a known id, the label in the map is overwritten; only ids outside these five keep
        // the map's buttonName.
        switch (id) {
            case "email":
                // Both a null and an empty address count as not bound, so the cell shows the bind
                // prompt instead of an address.
                if ("".equals(mUserInfo.getEmail()) || mUserInfo.getEmail() == null) {
                    buttonName = R.getString("settings_account_info_bind_email");
                } else {
                    buttonName = mUserInfo.getEmail();
                }
                // Any value starting with http, https included, is fetched through VolleyManager
                // into the icon view; anything else uses the bundled email drawable.
                if (icon.startsWith("http")) {
                    VolleyManager.getInstance(context).loadImage(icon, viewHolder.btnIconIv);
                } else {
                    viewHolder.btnIconIv.setImageResource(R.getDrawableForId("dena_store_cn_settings_account_email"));
                }
                break;
            case "phone":
                if ("".equals(mUserInfo.getPhoneNo()) || mUserInfo.getPhoneNo() == null) {
                    buttonName = R.getString("settings_account_info_bind_mobile");
                } else {
                    buttonName = mUserInfo.getPhoneNo();
                }
                if (icon.startsWith("http")) {
                    VolleyManager.getInstance(context).loadImage(icon, viewHolder.btnIconIv);
                } else {
                    viewHolder.btnIconIv.setImageResource(R.getDrawableForId("dena_store_cn_settings_account_mobile"));
                }
                break;
            case "password":
                // Only the lowest bit of the level is tested: level 2 gives 0 and shows the
                // set-password label, while level 3 gives 1 and shows the modify label.
                if ((mUserInfo.getLevel() & 1) == 0) {
                    buttonName = R.getString("settings_account_info_set_password");
                } else {
                    buttonName = R.getString("settings_account_info_modify_password");
                }
                if (icon.startsWith("http")) {
                    VolleyManager.getInstance(context).loadImage(icon, viewHolder.btnIconIv);
                } else {
                    viewHolder.btnIconIv.setImageResource(R.getDrawableForId("dena_store_cn_settings_account_setpassword"));
                }
                break;
            case "realname":
                if (mUserInfo.getHasRealName()) {
                    buttonName = R.getString("settings_account_info_real_name_authed");
                } else {
                    buttonName = R.getString("settings_account_info_real_name_no_auth");
                }
                if (icon.startsWith("http")) {
                    VolleyManager.getInstance(context).loadImage(icon, viewHolder.btnIconIv);
                } else {
                    viewHolder.btnIconIv.setImageResource(R.getDrawableForId("dena_store_cn_settings_account_realname"));
                }
                break;
            case "logout":
                buttonName = R.getString("settings_account_info_logout");
                if (icon.startsWith("http")) {
                    VolleyManager.getInstance(context).loadImage(icon, viewHolder.btnIconIv);
                } else {
                    viewHolder.btnIconIv.setImageResource(R.getDrawableForId("dena_store_cn_settings_account_logout"));
                }
                break;
            // An unknown id sets neither label override nor icon, so a recycled row keeps whatever
            // image its previous position set.
            default:
                break;
        }
        viewHolder.btnNameTv.setText(buttonName);

        /**
         * if length change, edit this code
         */
        // A recycled row may carry lines hidden for its former position.
        viewHolder.lineTopTv.setVisibility(View.VISIBLE);
        viewHolder.lineRightTv.setVisibility(View.VISIBLE);
        viewHolder.lineLeftTv.setVisibility(View.VISIBLE);
        viewHolder.lineBottomTv.setVisibility(View.VISIBLE);
        // item position top
        if (position == 0 || position == 1) {
            viewHolder.lineTopTv.setVisibility(View.INVISIBLE);
        }
        // item position right
        if ((position + 1) % 2 == 0) {
            viewHolder.lineRightTv.setVisibility(View.INVISIBLE);
        } else {
            // Even positions are the left cells: position 0 hides its left line and position 3
            // hides its right line, so no cell draws an outer edge at the sides.
            viewHolder.lineLeftTv.setVisibility(View.INVISIBLE);
        }
        // item position bottom
        if (getCount() % 2 == 0) {
            if (getCount() - position == 1 || getCount() - position == 2) {
                viewHolder.lineBottomTv.setVisibility(View.INVISIBLE);
            }
        } else {
            if (getCount() - position == 1) {
                viewHolder.lineBottomTv.setVisibility(View.INVISIBLE);
                viewHolder.lineTopTv.setVisibility(View.INVISIBLE);
                viewHolder.lineRightTv.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Does not refresh the grid itself; the new values appear only when getView runs again for a
     * row.
     */
    public void setData(UserInfo info) {
        this.mUserInfo = info;
    }

    /**
     * Caches the icon, label and four divider views of one cell so a recycled row skips
     * findViewById.
     */
    static class ViewHolder {
        public ImageView btnIconIv;
        public TextView btnNameTv;
        public View lineRightTv;
        public View lineBottomTv;
        public View lineTopTv;
        public View lineLeftTv;
    }
}
