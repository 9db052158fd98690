/*
 * Displays a phone number, a name and an ID number from one credential JSON string, with parts of
 * the phone and ID masked. The constructor stores the string, inflates its layout into this
 * LinearLayout and calls initView. initView reads phone as plain text, while realName and
 * realNameCode go through MD5.decodeFromBase64, then masks and sets the three TextViews.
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

public class RealNameInfoMobileAndIDView extends LinearLayout {
    private static final String TAG = RealNameInfoMobileAndIDView.class.getSimpleName();
    private LayoutInflater inflater;
    private LCMResource R;
    private String realNameCredential;
    private TextView phoneNumTv;
    private TextView idTv;
    private TextView nameTv;
    private String phoneNum;
    private String idStr;
    private String nameStr;

    public RealNameInfoMobileAndIDView(Context context, String realNameCredential) {
        super(context);
        this.realNameCredential = realNameCredential;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        R = LCMResource.getInstance(context);
        initView();
    }

    private void initView() {
        DenaStoreCnLog.d(TAG, "initView()");
        inflater.inflate(R.getLayoutForId("dena_store_cn_real_name_info_display_id_and_mobile_view"), this);
        phoneNumTv = (TextView) findViewById(R.getId("dena_store_cn_real_name_mobile_tv"));
        nameTv = (TextView) findViewById(R.getId("dena_store_cn_real_name_name_tv"));
        idTv = (TextView) findViewById(R.getId("dena_store_cn_real_name_id_tv"));
        // With a null or empty credential, or JSON that fails to parse, all three strings stay
        // null and are passed to setText as such.
        if (!TextUtils.isEmpty(realNameCredential)) {
            try {
                JSONObject jsonObj = new JSONObject(realNameCredential);
                // Unlike the other two fields, the phone is used as stored, with no decoding;
                // org.json returns an empty string when the key is absent.
                phoneNum = jsonObj.optString("phone");
                String nameStrBase64 = jsonObj.optString("realName", "");
                nameStr = MD5.decodeFromBase64(nameStrBase64);
                String idStrBase64 = jsonObj.optString("realNameCode", "");
                idStr = MD5.decodeFromBase64(idStrBase64);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Phones of 8 or more characters get indices 3 to 6 replaced, so "12345678901" becomes
        // "123****8901"; shorter ones are shown unmasked.
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() >= 8) {
            StringBuffer phoneNumSb = new StringBuffer(phoneNum);
            phoneNumSb.replace(3, 7, "****");
            phoneNum = phoneNumSb.toString();
        }
        // Requires 16 characters so that indices 10 to 15 exist; "0123456789ABCDEFGH" becomes
        // "0123456789******GH".
        if (!TextUtils.isEmpty(idStr) && idStr.length() >= 16) {
            StringBuffer idStrSb = new StringBuffer(idStr);
            idStrSb.replace(10, 16, "******");
            idStr = idStrSb.toString();
        }
        nameTv.setText(nameStr);
        idTv.setText(idStr);
        phoneNumTv.setText(phoneNum);
    }
}
