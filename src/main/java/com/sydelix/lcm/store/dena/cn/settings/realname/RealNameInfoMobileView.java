/*
 * Displays only a partly masked phone number taken from a credential JSON string. The constructor
 * stores the string, inflates its layout into this LinearLayout and calls initView, which reads
 * the phone field as plain text, masks its middle digits and sets the single TextView.
 */
package com.sydelix.lcm.store.dena.cn.settings.realname;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameInfoMobileView extends LinearLayout {
    private static final String TAG = RealNameInfoMobileView.class.getSimpleName();
    private LayoutInflater inflater;
    private LCMResource R;
    private String realNameCredential;
    private TextView phoneNumTv;
    private String phoneNum;

    public RealNameInfoMobileView(Context context, String realNameCredential) {
        super(context);
        this.realNameCredential = realNameCredential;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        R = LCMResource.getInstance(context);
        initView();
    }

    private void initView() {
        DenaStoreCnLog.d(TAG, "initView()");
        inflater.inflate(R.getLayoutForId("dena_store_cn_real_name_info_display_mobile_view"), this);
        phoneNumTv = (TextView) findViewById(R.getId("dena_store_cn_real_name_info_display_mobile_tv"));
        // An empty credential or a JSONException leaves phoneNum null, which skips the masking
        // below.
        if (!TextUtils.isEmpty(realNameCredential)) {
            try {
                JSONObject jsonObj = new JSONObject(realNameCredential);
                phoneNum = jsonObj.optString("phone");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // At 8 or more characters, indices 3 to 6 become asterisks, so "12345678901" is shown as
        // "123****8901"; anything shorter is displayed unchanged.
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() >= 8) {
            StringBuffer phoneNumSb = new StringBuffer(phoneNum);
            phoneNumSb.replace(3,7,"****");
            phoneNum = phoneNumSb.toString();
        }
        phoneNumTv.setText(phoneNum);
    }
}
