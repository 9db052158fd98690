/*
 * Reads one value from the application's manifest meta-data for the AppsFlyer provider and turns
 * every miss into an empty string. A found value comes back as its raw object, for example
 * Boolean.TRUE for a boolean entry, which callers turn into text with toString(). A missing
 * package, an absent meta-data bundle, an absent key or an empty value each yield "" and an error
 * log.
 */
package com.sydelix.lcm.advertisementprovider.appsflyer;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AFProviderUtil {

    private static final String TAG = AFProviderUtil.class.getSimpleName();

    public static Object readMetaDataFromApplication(Activity mActivity,String name){
        Object value = "";
        try {
            ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
                    PackageManager.GET_META_DATA);
            value = ai.metaData != null ? ai.metaData.get(name) : null;
        } catch (PackageManager.NameNotFoundException e) {
            AppsFlyerAPLog.e(TAG, "application with the given package name cannot be found on the system. packageName:"
                    + mActivity.getPackageName(), e);
            return value;
        }
        if(value!=null&&!"".equals(value)){
            AppsFlyerAPLog.d(TAG, "get meta-data. name:" + name + ", value:"+ value);
        }else{
            AppsFlyerAPLog.e(TAG, "meta-data can not be found. name:" + name
                    + ". Please check your AndroidManifest.xml");
            value = "";
        }
        return value;
    }
}
