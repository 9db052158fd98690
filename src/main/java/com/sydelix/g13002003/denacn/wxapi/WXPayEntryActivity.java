package com.sydelix.g13002003.denacn.wxapi;

import com.sydelix.lcm.store.dena.cn.payment.wechat.WXPayEntryBaseActivity;

/**
 * WeChat delivers pay results to this activity of the app package.
 */
public class WXPayEntryActivity extends WXPayEntryBaseActivity {
}
