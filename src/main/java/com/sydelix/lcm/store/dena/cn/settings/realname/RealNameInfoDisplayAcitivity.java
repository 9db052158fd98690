/*
 * Shows a read-only summary of real-name verification details. onCreate reads a type code and a
 * credential JSON string from the launching intent's extras, sets the screen layout by resource
 * name, then initView wires the back button and adds one display view chosen by the type. Each
 * display view gets the raw credential string and parses and masks it itself.
 */
package com.sydelix.lcm.store.dena.cn.settings.realname;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydelix.lcm.store.dena.cn.utils.Const;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;

public class RealNameInfoDisplayAcitivity extends Activity {
    private static final String TAG = RealNameInfoDisplayAcitivity.class.getSimpleName();
    private RealNameInfoDisplayAcitivity mActivity;
    /**
     * Resolves layouts and ids by resource name; inside this class it shadows the generated R
     * class, so R.getId here calls LCMResource.
     */
    private LCMResource R;
    private ImageView backIv;

    private LinearLayout realNameLl;


    //type 1:手机号, 2: 身份证, 3:手机号+身份证
    private int realNameType;

    //凭证信息，JSON字符串
    private String realNameCredential;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        if(data != null) {
            // A missing type extra becomes -1, which reaches the default branch in initView and
            // closes the screen unless a Const type shares that value.
            realNameType = data.getInt("realNameType", -1);
            realNameCredential = data.getString("realNameCredential");
        }
        mActivity = this;
        // R must be assigned before setContentView and initView, since both look up resources
        // through it.
        R = LCMResource.getInstance(mActivity);
        setContentView(R.getLayoutForId("dena_store_cn_real_name_info_display"));
        initView();
    }

    private void initView() {
        DenaStoreCnLog.d(TAG, "initView()");
        backIv = (ImageView) findViewById(R.getId("dena_store_cn_real_name_back_iv"));
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        realNameLl = (LinearLayout) findViewById(R.getId("real_name_way_2_display"));
        // Exactly one child view is added to the container; the credential is passed on still as
        // undecoded JSON.
        switch (realNameType) {
            case Const.REAL_NAME_TYPE_PHONE:
                RealNameInfoMobileView realNameInfoMobileView = new RealNameInfoMobileView(RealNameInfoDisplayAcitivity.this, realNameCredential);
                realNameLl.addView(realNameInfoMobileView);
                break;
            case Const.REAL_NAME_TYPE_ID:
                RealNameInfoIDView realNameInfoIDView = new RealNameInfoIDView(RealNameInfoDisplayAcitivity.this, realNameCredential);
                realNameLl.addView(realNameInfoIDView);
                break;
            case Const.REAL_NAME_TYPE_PHONE_AND_ID:
                RealNameInfoMobileAndIDView realNameInfoMobileAndIDView = new RealNameInfoMobileAndIDView(RealNameInfoDisplayAcitivity.this, realNameCredential);
                realNameLl.addView(realNameInfoMobileAndIDView);
                break;
            // An unrecognised type adds nothing and finishes the activity, even though the layout
            // and back button were already set up.
            default:
                finish();
                break;

        }

    }
}
