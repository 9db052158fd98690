/*
 * Displays a name and a partly masked ID number taken from a credential JSON string. The
 * constructor stores the string, inflates its layout into this LinearLayout and calls initView,
 * which reads the realName and realNameCode fields, runs each through MD5.decodeFromBase64, masks
 * the ID and sets the two TextViews.
 */
package com.sydelix.lcm.store.dena.cn.settings.realname;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.store.dena.cn.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameInfoIDView extends LinearLayout {
    private static final String TAG = RealNameInfoIDView.class.getSimpleName();
    private LayoutInflater inflater;
    private LCMResource R;
    private String realNameCredential;
    private TextView idTv;
    private TextView nameTv;
    private String idStr;

    private String nameStr;

    public RealNameInfoIDView(Context context, String realNameCredential) {
        super(context);
        this.realNameCredential = realNameCredential;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        R = LCMResource.getInstance(context);
        initView();
    }

    private void initView() {
        DenaStoreCnLog.d(TAG, "initView()");
        inflater.inflate(R.getLayoutForId("dena_store_cn_real_name_info_display_id_view"), this);
        nameTv = (TextView) findViewById(R.getId("dena_store_cn_real_name_name_tv"));
        idTv = (TextView) findViewById(R.getId("dena_store_cn_real_name_id_tv"));
        // A null or empty credential skips parsing; a JSONException is thrown by the constructor
        // before either field is read, so in both cases nameStr and idStr stay null.
        if (!TextUtils.isEmpty(realNameCredential)) {
            try {
                JSONObject jsonObj = new JSONObject(realNameCredential);

                // The empty default means a missing field still reaches the decoder, as an empty
                // string.
                String nameStrBase64 = jsonObj.optString("realName", "");
                nameStr = MD5.decodeFromBase64(nameStrBase64);

                String idStrBase64 = jsonObj.optString("realNameCode", "");
                idStr = MD5.decodeFromBase64(idStrBase64);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Masks characters 10 to 15 only when the ID has at least 16 characters, so
        // "0123456789ABCDEFGH" becomes "0123456789******GH"; shorter values are shown as decoded.
        if (!TextUtils.isEmpty(idStr) && idStr.length() >= 16) {
            StringBuffer idStrSb = new StringBuffer(idStr);
            idStrSb.replace(10, 16, "******");
            idStr = idStrSb.toString();
        }
        nameTv.setText(nameStr);
        idTv.setText(idStr);
    }
}
