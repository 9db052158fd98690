/*
 * Starts AppsFlyer install tracking and reports purchases; it is built through an (Activity,
 * boolean) constructor and driven through init, trackEvent and the lifecycle hooks. init stores
 * the activity, reads the dev key from the 'advParams' object and starts a chain. The chain sets
 * the SDK debug flag from meta-data, passes the IMEI when READ_PHONE_STATE is granted, then passes
 * the Android ID, and finally starts tracking. Each step continues on both its success and its
 * error callback, so tracking starts even when the identifiers cannot be read. The activity field
 * is set only by init, so every use of it needs init to have run first.
 */
package com.sydelix.lcm.advertisementprovider.appsflyer;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.sydelix.lcm.permission.PermissionUtils;
import com.sydelix.lcm.permission.async.Callback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerAdProvider {

    private static final String TAG = AppsFlyerAdProvider.class.getSimpleName();
    /**
     * Assigned only in init(Activity, JSONObject); the constructor leaves it null.
     */
    private Activity mActivity;
    private boolean mSandbox = false;

    public AppsFlyerAdProvider(Activity activity, boolean sandbox) {
        AppsFlyerAPLog.init(activity);
        mSandbox = sandbox;
        AppsFlyerAPLog.i(TAG, "Instantiate " + AppsFlyerAdProvider.class.getSimpleName() + ".");
    }
    private boolean debugLog;
    private void appsflyerInit(final Context context, final String devKey) {
        Object debugLogValue = AFProviderUtil.readMetaDataFromApplication(mActivity,"debugLog");
        // readMetaDataFromApplication returns "" for a missing entry, which Boolean.valueOf reads
        // as false; a boolean true entry becomes "true" and enables SDK debug logging.
        debugLog = Boolean.valueOf(debugLogValue.toString());
        AppsFlyerAPLog.d(TAG, "appsflyerInit(). devKey: " + devKey + ", debugLog: "+debugLog);
        AppsFlyerLib.getInstance().setDebugLog(debugLog);
        // Without the permission, the IMEI step is skipped and the chain goes straight to the
        // Android ID.
        if(PermissionUtils.checkPermission(mActivity,"android.permission.READ_PHONE_STATE")){
            PermissionUtils.getIMEI(mActivity).start(new Callback<String>() {

                @Override
                public void onError(Exception e) {
                    AppsFlyerAPLog.e(TAG, "appsflyer Error get imei!");
                    // Continues to the Android ID even when reading the IMEI failed, so
                    // startTracking still runs.
                    asyncGetAndroidId(devKey);
                }

                @Override
                public void onResult(String value) {
                    AppsFlyerAPLog.d(TAG, "appsflyer getImei: " + value);
                    AppsFlyerLib.getInstance().setImeiData(value);
                    asyncGetAndroidId(devKey);
                }
            });
        }else {
            AppsFlyerAPLog.i(TAG, "appsflyer not has permission READ_PHONE_STATE");
            asyncGetAndroidId(devKey);
        }
    }

    private void asyncGetAndroidId(final String devKey){
        PermissionUtils.getAndroidId(mActivity).start(new Callback<String>() {
            @Override
            public void onError(Exception e) {
                AppsFlyerAPLog.e(TAG, "appsflyer Error get androidId!");
                // Errors still reach init, so tracking starts without an Android ID.
                init(devKey);
            }

            @Override
            public void onResult(String value) {
                AppsFlyerAPLog.d(TAG, "appsflyer getAndroidId: " + value);
                AppsFlyerLib.getInstance().setAndroidIdData(value);
                init(devKey);
            }
        });

    }

    private void init(String devKey){
        // Runs at the end of the identifier chain, so the SDK has received whatever IMEI and
        // Android ID values could be read before tracking starts.
        AppsFlyerLib.getInstance().startTracking(mActivity.getApplication(), devKey);

        // Set currency code to send the correct revenue
        AppsFlyerLib.getInstance().setCurrencyCode("USD");

        AppsFlyerAPLog.i(TAG, "AppsFlyer initiated and installation event tracking enabled");
    }

    /**
     * This function should be called in Activity's onResume()
     */
    public void onResume( Activity activity ) {
        // Only logs; no resume notification is forwarded to the SDK from here.
        AppsFlyerAPLog.i(TAG, "onResume");
    }


    /**
     * This function should be called in Activity's onPause()
     */
    public void onPause( Activity activity ) {
        AppsFlyerAPLog.i(TAG, "onPause");
    }

    public void init( Activity activity, JSONObject jsonParam ) {
        AppsFlyerAPLog.i(TAG, "init(). json=" + jsonParam.toString());
        mActivity = activity;

        if ( null == mActivity || null == jsonParam ) {
            throw new IllegalArgumentException( "activity & json can not be null" );
        }
        // jsonParam needs an 'advParams' object; a missing devKey inside it becomes an empty
        // string through optString.
        JSONObject advParams = jsonParam.optJSONObject("advParams");
        String devKey = advParams.optString("devKey");
        appsflyerInit(activity, devKey);
        AppsFlyerAPLog.i(TAG, AppsFlyerAdProvider.class.getSimpleName() + " initiate done.");
    }


    public void trackEvent( Activity activity ,String eventName,JSONObject jsonParam ) {
        AppsFlyerAPLog.i(TAG, "trackEvent event=" + eventName + "  json=" + jsonParam);

        // Only 'trackPurchase' is handled; other event names are accepted and ignored.
        if("trackPurchase".equals(eventName)) {
            trackingPurchase(activity, jsonParam);
        }
    }

    private void trackingPurchase(Activity activity,JSONObject jsonParam) {
        // Absent fields become "" through optString and quantity becomes 0 through optInt, so the
        // event is always sent, possibly with empty values; revenue is passed as text, not as a
        // number.
        String revenue = jsonParam.optString("revenue");
        String contentType = jsonParam.optString("sku");
        String contentId = jsonParam.optString("orderId");
        int quantity = jsonParam.optInt("quantity");
        String currency = jsonParam.optString("currency");

        String storeType = jsonParam.optString("storeType");
        String productId = jsonParam.optString("productId");
        String affcode = jsonParam.optString("affcode");
        Map<String, Object> purchaseEventMap = new HashMap<>();
        purchaseEventMap.put("af_revenue", revenue);
        purchaseEventMap.put("af_content_type", contentType);
        purchaseEventMap.put("af_content_id", contentId);
        purchaseEventMap.put("af_quantity", quantity);
        purchaseEventMap.put("af_currency", currency);
        purchaseEventMap.put("af_param_1", storeType);
        purchaseEventMap.put("af_param_2", productId);
        purchaseEventMap.put("af_param_3", affcode);
        // Sends through the activity stored by init rather than the one passed to this method.
        AppsFlyerLib.getInstance().trackEvent(mActivity, AFInAppEventType.PURCHASE, purchaseEventMap);
        AppsFlyerAPLog.i(TAG, "AppsFlyer purchasing event tracking enabled."
                + "\nREVENUE: " + revenue
                + "\nCONTENT_TYPE: " + contentType
                + "\nCONTENT_ID: " + contentId
                + "\nQUANTITY: " + quantity
                + "\nCURRENCY: " + currency
                + "\nPARAM_1(storeType): " + storeType
                + "\nPARAM_2(productId): " + productId
                + "\nPARAM_3(affcode): " + affcode
        );
    }
}
