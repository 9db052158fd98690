/*
 * Receives WeChat SDK responses and offers each one first to a social-provider helper that is
 * loaded by reflection. The inherited auth handling runs only for SendAuth responses that the
 * helper did not take. The helper is optional at runtime: if its class or method cannot be found
 * or invoked, the response is treated as not linked. onCreate calls finish() right after the
 * superclass setup and a log line.
 */
package com.sydelix.g13002003.denacn.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.sydelix.lcm.store.dena.cn.auth.wechat.WeChatAuthActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WXEntryActivity extends WeChatAuthActivity {

    private final static String TAG = WXEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    public void onResp(BaseResp baseResp) {
        boolean isLinktoWechat = false;
        Class<?> clazz = null;
        String className = "com.sydelix.lcm.socialprovider.wechat.SPWeChatUtil";
        Log.d(TAG, "className=" +className);
        try {
            clazz = Class.forName(className);
            Log.d(TAG, "can find class1!");
            if (clazz != null) {
                Log.d(TAG, "can find class!");
                Method doWXLinkMethod = clazz.getMethod("doWXLink", BaseResp.class,Activity.class);
                // Static call with a null receiver to doWXLink(BaseResp, Activity); its Boolean
                // result says whether the helper consumed the response.
                isLinktoWechat = (Boolean) doWXLinkMethod.invoke(null,baseResp, this);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "isLinktoWechat: " + isLinktoWechat);
        // Exact class comparison, so subclasses of SendAuth.Resp are not passed on; the super
        // handler runs only when the helper returned false or a reflective step failed.
        if (!isLinktoWechat && baseResp.getClass() == SendAuth.Resp.class) {
            super.onResp(baseResp);
        }
    }
}
