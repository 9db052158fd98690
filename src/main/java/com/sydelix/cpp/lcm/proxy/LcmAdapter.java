/*
 * Exposes the LCM SDK to callers through static methods that share one Activity, one event handler
 * and one SKU-to-bundle cache. initialize must run first: it stores the Activity, builds the
 * resource lookup and hands the Activity and a debug flag to native code; until then every method
 * that needs the Activity logs an error and does nothing, or returns a default. Most calls are
 * posted to the UI thread, and each SDK callback is forwarded unchanged to a matching static proxy
 * class. getVCBundleList fills the bundle cache that purchase reads.
 */
package com.sydelix.cpp.lcm.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sydelix.cpp.lcm.LCMEventHandler;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.localnotification.LocalNotification;
import com.sydelix.lcm.localnotification.LocalNotificationManager;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncement;
import com.sydelix.lcm.sdk.bank.VCBundle;
import com.sydelix.lcm.sdk.bank.Wallet;
import com.sydelix.lcm.sdk.social.SocialInfo;
import com.sydelix.lcm.sdk.update.LCMUpdater;
import com.sydelix.lcm.sdk.user.IdBean;
import com.sydelix.lcm.sdk.user.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LcmAdapter {
	private final static String TAG = LcmAdapter.class.getSimpleName();
	/**
	 * Set only by initialize. Every other method checks it before touching the SDK, so a null
	 * value means calls are dropped with an error log or answered with a default value.
	 */
	private static Activity mActivity;
	/**
	 * Resource lookup built in initialize from the stored Activity. setOnce and both
	 * setRepeatingEveryDay overloads use it to turn an image name into a drawable id. Inside this
	 * class the name hides the usual generated R class.
	 */
	private static LCMResource R;
	/**
	 * A single handler instance that init passes to LCMSDK.init. Other methods cast it back to
	 * LCMEventHandler to reach the updater, announcement, activation and user objects it holds.
	 * The field is declared with the SDK interface type, which is why each of those calls needs
	 * the cast.
	 */
	private static LCMSDK.EventHandler mEventHandler = new LCMEventHandler();
	/**
	 * Keyed by SKU and rebuilt on every getVCBundleList result. purchase can only find a bundle
	 * whose SKU came in the most recent list. If two bundles share a SKU, the later one in the
	 * list replaces the earlier.
	 */
	private static Map<String, VCBundle> vcBundleMap = new HashMap<>();


	/**
	 * Resumes the activation flow through the activation object the handler holds. The call is
	 * posted to the UI thread like most SDK calls here.
	 */
	public static void activationContinueProcessing(){
		Log.d(TAG, "activationContinueProcessing");
		if(mActivity != null){
			// runOnUiThread runs the block at once when already on the main thread and queues it
			// otherwise. Queued work may run after this method has returned.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((LCMEventHandler)mEventHandler).getLcmActivation().continueProcessing();
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}


	/**
	 * Only the integer code of STORE_ACCOUNT_MANAGER is dispatched. Any other value is logged and
	 * nothing else happens, so no SDK call and no callback follow.
	 */
	public static void additionalFunction(final int additionalFunction){
		Log.d(TAG, "additionalFunction");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(additionalFunction == LCMSDK.LCMAdditionalFunction.STORE_ACCOUNT_MANAGER.getCode()){
						LCMSDK.additionalFunction(mActivity, LCMSDK.LCMAdditionalFunction.STORE_ACCOUNT_MANAGER);
					}else{
						Log.d(TAG, "Not matched any LCMAdditionalFunction. additionalFunction= "+additionalFunction);
					}
				}
			});
		}
	}

	public static void announcementContinueProcessing(){
		Log.d(TAG, "announcementContinueProcessing");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((LCMEventHandler)mEventHandler).getLCMAnnouncement().continueProcessing();
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}


	/**
	 * Runs on the caller's thread and needs no Activity, so it works even before initialize.
	 */
	public static void checkAnnouncement(){
		Log.d(TAG, "checkAnnouncement");
		LCMSDK.checkAnnouncement();
	}


	public static void doRealNameAuth(){
		Log.d(TAG, "doRealNameAuth");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LCMSDK.doRealNameAuth(mActivity, new LCMSDK.OnRealNameListener() {
						@Override
						public void onComplete(String result, LCMError lcmError) {
							// The result string and error are passed on as received, on whatever
							// thread the SDK uses for the callback.
							OnDoRealNameAuthCompleteProxy.onComplete(result, lcmError);
						}
					});
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}

	}

	/**
	 * Starts the updater's download and forwards both progress and errors to
	 * ProcessChangeListenerProxy.
	 */
	public static void download() {
		Log.d(TAG, "download");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LCMUpdater lcmUpdater = ((LCMEventHandler)mEventHandler).getLcmUpdater();
					// With no updater held by the handler, nothing is downloaded and neither
					// listener method is ever called. The caller only sees the error log.
					if(lcmUpdater != null){
						Log.d(TAG, "install() >> getLcmUpdater(): "+lcmUpdater.toString());
						lcmUpdater.download(new LCMUpdater.ProcessChangeListener() {
							@Override
							public void onError(LCMError lcmError) {
								LCMLog.d(TAG, "onError. errorCode: "+lcmError.getErrorCode()+", errorMsg: "+lcmError.getErrorMsg());
								ProcessChangeListenerProxy.onError(lcmError);
							}

							@Override
							public void onProcessChange(long totalSize, long currentSize) {
								LCMLog.d(TAG, "onProcessChange. totalSize: "+totalSize+", currentSize: "+currentSize);
								// Raw byte counts are forwarded without computing a ratio. For
								// example, totalSize 1000 and currentSize 250 reach the proxy as
								// those two numbers, not as 25.
								ProcessChangeListenerProxy.onProcessChange(totalSize, currentSize);
							}
						});
					}else{
						Log.e(TAG, "download() >> getLcmUpdater() is null,can not download.");
					}
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	public static String getAccessToken() {
		Log.d(TAG, "getAccessToken");
		String accessToken = LCMSDK.getAccessToken();
		// Only whether a token exists is logged, not the token itself.
		Log.d(TAG, "accessToken retrieved: "+(accessToken != null));
		return accessToken;
	}

	public static String getAffcode() {
		Log.d(TAG, "getAffcode");
		String affcode = LCMSDK.getAffcode();
		Log.d(TAG, "affcode: "+affcode);
		return affcode;
	}

	/**
	 * Unlike most methods, this one calls the SDK on the caller's thread instead of posting to the
	 * UI thread.
	 */
	public static void getAllUserIds() {
		Log.d(TAG, "getAllUserIds");
		if(mActivity != null){
			LCMSDK.getAllUserIds(mActivity, new LCMSDK.OnGetAllUserIdsComplete() {
				@Override
				public void onComplete(List<IdBean> idList, LCMError lcmError) {
					OnGetAllUserIdsCompleteProxy.onComplete(idList, lcmError);

				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}

	}

	/**
	 * Returns the application's info map as a JSON string, or an empty string when there is no
	 * Activity.
	 */
	public static String getAppInfo() {
		Log.d(TAG, "getAppInfo");
		String appInfoStr = "";
		if(mActivity != null){
			// The cast requires the app's Application class to be an LCMApplication. Otherwise a
			// ClassCastException is thrown here.
			LCMApplication lcmApp = (LCMApplication) mActivity.getApplication();
			Map<String, String> appInfoMap = lcmApp.loadAppInfo();
			// JSONObject turns the string map into an object with string values. For example, a
			// map with key a and value 1 becomes {"a":"1"}.
			JSONObject map = new JSONObject(appInfoMap);
			appInfoStr = map.toString();
			Log.d(TAG, "appInfo: "+appInfoStr);
		}else{
			Log.e(TAG, "mActivity is null, can not load appInfo.");
		}
		return appInfoStr;
	}


	/**
	 * Queries the balance on the UI thread. The Wallet and any error go to WalletCallbackProxy.
	 */
	public static void getCurrentBalance() {
		Log.d(TAG, "getCurrentBalance");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {


							Wallet.getCurrentBalance(mActivity, new Wallet.WalletCallback() {
								@Override
								public void onComplete(Wallet wallet, LCMError lcmError) {
									WalletCallbackProxy.onComplete(wallet, lcmError);

								}
							});

						}
					});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}

	}

	/**
	 * Reads the user straight from LCMSDK, not from the user object held by the event handler. The
	 * link and unlink methods below use the handler's user instead.
	 */
	public static User getCurrentUser() {
		Log.d(TAG, "getCurrentUser");
		return LCMSDK.getCurrentUser();
	}

	/**
	 * Returns whatever updater the handler holds, which may be null. No thread switch and no
	 * logging happen here.
	 */
	public static LCMUpdater getLcmUpdater(){
		return ((LCMEventHandler)mEventHandler).getLcmUpdater();
	}

	/**
	 * Fetches the social accounts linked to the handler's user and forwards the list with any
	 * error.
	 */
	public static void getLinkInfo() {
		Log.d(TAG, "getLinkInfo");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					User lcmUser = ((LCMEventHandler)mEventHandler).getUser();
					// When the handler holds no user, the request is skipped and
					// GetLinkInfoCallbackProxy is never called.
					if(lcmUser != null){
						Log.d(TAG, "getLinkInfo: "+lcmUser.toString());
						lcmUser.getLinkInfo(mActivity, new User.GetLinkInfoCallback() {
							@Override
							public void onComplete(List<SocialInfo> list, LCMError lcmError) {
								GetLinkInfoCallbackProxy.onComplete(list, lcmError);
							}
						});
					}else{
						Log.e(TAG, "getLinkInfo: lcmUser is null.");
					}
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}

	}

	public static String getSDKVersion() {
		Log.d(TAG, "getSDKVersion");
		String sdkVersion = LCMSDK.getSDKVersion();
		Log.d(TAG, "sdkVersion: "+sdkVersion);
		return sdkVersion;
	}

	/**
	 * Loads the purchasable bundles. The callback refreshes vcBundleMap before the list is
	 * forwarded.
	 */
	public static void getVCBundleList() {
		Log.d(TAG, "getVCBundleList");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					VCBundle.getAsList(mActivity, new VCBundle.VCBundleCallback() {
						@Override
						public void onComplete(List<VCBundle> vcBundles, LCMError lcmError) {
							Log.d(TAG, "getVCBundleList>>getAsList>>onComplete()");
                            // Clearing first drops SKUs absent from the new list, so purchase
                            // cannot use a bundle the latest response no longer offers.
                            vcBundleMap.clear();
                            for(VCBundle item: vcBundles){
                                vcBundleMap.put(item.getSku(), item);
                            }
                            // The forward comes after the map is filled, so a purchase started
                            // from the proxy's callback already finds every SKU in this list.
                            VCBundleCallbackProxy.onComplete(vcBundles, lcmError);
						}
					});
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}

	}


	public static void hideMenubar() {
		Log.d(TAG, "hideMenubar");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LCMSDK.hideMenubar(mActivity);
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}

	}

	/**
	 * Registers the shared handler with the SDK. The updater, announcement, activation and user
	 * lookups used by other methods read from that handler.
	 */
	public static void init() {
		Log.d(TAG, "init");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LCMSDK.init(mActivity, mEventHandler);
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	/**
	 * Must be the first call, since every other method depends on the Activity stored here.
	 */
	public static void initialize(Activity activity) {
		Log.d(TAG, "initialize");
		mActivity = activity;
		R = LCMResource.getInstance(mActivity);
		Log.d(TAG, "nativeSetContext");
		boolean isDebug = false;
		try {
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				// Bundle.getBoolean returns false when the key is absent, so a manifest without
				// debugLog means no debug logging.
				isDebug = ai.metaData.getBoolean("debugLog");
			}else{
				Log.e("LCMLog", "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package also leaves isDebug false. initialization continues instead of
			// failing.
			Log.e("LCMLog", "no debug log");
		}	
		// Reached on every path through the try block, so native code always gets the Activity,
		// with the flag false unless the meta-data says true.
		nativeSetContext(mActivity, isDebug);
	}

	public static void install() {
		Log.d(TAG, "install");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LCMUpdater lcmUpdater = ((LCMEventHandler)mEventHandler).getLcmUpdater();
					if(lcmUpdater != null){
						// The updater is logged before install so the log shows which instance was
						// used.
						Log.d(TAG, "install() >> getLcmUpdater(): "+lcmUpdater.toString());
						lcmUpdater.install(mActivity);
					}else{
						Log.e(TAG, "install() >> getLcmUpdater() is null,can not install.");
					}
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	public static boolean isFirstToLinkOrLoad() {
		Log.d(TAG, "isFirstToLinkOrLoad");
		boolean flag = LCMSDK.isFirstToLinkOrLoad();
		Log.d(TAG, "isFirstToLinkOrLoad: "+flag);
		return flag;
	}

	public static boolean isSandbox() {
		Log.d(TAG, "isSandbox");
		boolean flag = LCMSDK.isSandbox();
		Log.d(TAG, "sandbox: "+flag);
		return flag;
	}

	public static void isShowBalance() {
		Log.d(TAG, "isShowBalance");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

							Wallet.isShowBalance(mActivity, new Wallet.OnShowBalanceCallback() {
								@Override
								public void onComplete(Wallet wallet, boolean isShowBalance, LCMError lcmError) {

									OnShowBalanceCallbackProxy.onComplete(wallet, isShowBalance, lcmError);
								}
							});
							
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}


	/**
	 * Without an Activity this returns true rather than asking the SDK.
	 */
	public static boolean isUserNeedRealNameRegister() {
        Log.d(TAG, "isUserNeedRealNameRegister");
		if(mActivity!=null){
            return LCMSDK.isUserNeedRealNameRegister(mActivity);
        }
        return true;
	}

	/**
	 * Links a social account to the handler's user. The link type, social value and any error go
	 * to LinkAccountCallbackProxy.
	 */
	public static void linkAccount(final SocialInfo socialInfo) {
		Log.d(TAG, "linkAccount");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					User lcmUser = ((LCMEventHandler)mEventHandler).getUser();
					if(lcmUser != null){
						Log.d(TAG, "linkAccount: "+lcmUser.toString());
						lcmUser.linkAccount(mActivity, socialInfo, new User.LinkAccountCallback() {
							@Override
							public void onComplete(String type, String social, LCMError lcmError) {
								LinkAccountCallbackProxy.onComplete(type, social, lcmError);
							}
						});
					}else{
						Log.e(TAG, "linkAccount: lcmUser is null.");
					}
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	/**
	 * Either links the social account or loads the account already tied to it. The callback's
	 * user, congruentUser and serialNo are forwarded together and unchanged.
	 */
	public static void linkOrLoadAccount(final SocialInfo socialInfo) {
		Log.d(TAG, "linkOrLoadAccount");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					User lcmUser = ((LCMEventHandler)mEventHandler).getUser();
					if(lcmUser != null){
						Log.d(TAG, "linkOrLoadAccount: "+lcmUser.toString());
						lcmUser.linkOrLoadAccount(mActivity, socialInfo, new User.LinkOrLoadAccountCallback() {
							@Override
							public void onComplete(String type, String social, User user, User congruentUser, String serialNo, LCMError lcmError) {
								LinkOrLoadAccountCallbackProxy.onComplete(type, social, user, congruentUser, serialNo, lcmError);
							}
						});
					}else{
						Log.e(TAG, "linkOrLoadAccount: lcmUser is null.");
					}
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}

	}

	/**
	 * Implemented in native code. It receives the Activity as a Context plus the debug flag read
	 * in initialize.
	 */
	public static native void nativeSetContext(Context c, boolean isDebug);

	/**
	 * Loads the account tied to the given social info. The loaded user, the congruent user, the
	 * serial number and any error go to LoadAccountCallbackProxy.
	 */
	public static void loadAccount(final SocialInfo socialInfo) {
		Log.d(TAG, "loadAccount");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					User lcmUser = ((LCMEventHandler)mEventHandler).getUser();
					if(lcmUser != null){
						Log.d(TAG, "loadAccount: "+lcmUser.toString());
						lcmUser.loadAccount(mActivity, socialInfo, new User.LoadAccountCallback() {
							@Override
							public void onComplete(User user, User congruentUser, String serialNo, LCMError lcmError) {
								LoadAccountCallbackProxy.onComplete(user, congruentUser, serialNo, lcmError);
							}
						});
					}else{
						Log.e(TAG, "loadAccount: lcmUser is null.");
					}
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	
	/**
	 * No callback is passed. Any login result has to come through the handler registered in init.
	 */
	public static void login() {
		Log.d(TAG, "login");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LCMSDK.login();
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	public static void logout() {
		Log.d(TAG, "logout");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LCMSDK.logout();
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	/**
	 * Lifecycle forwards are posted to the UI thread, so when called off the main thread they run
	 * after the caller returns.
	 */
	public static void onDestroy() {
		Log.d(TAG, "onDestroy");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LCMSDK.onDestroy(mActivity);
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	public static void pause() {
		Log.d(TAG, "pause");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LCMSDK.pause(mActivity);
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	/**@param sku the virtual item to purchase
	 * @param memo the memo passed along with the purchase
	 */
	public static void purchase(final String sku, final String memo) {
        Log.d(TAG, "purchase. sku="+sku+", memo="+memo);
        // Bundles are looked up in the map filled by getVCBundleList. If that list was never
        // loaded, every SKU misses.
        if(vcBundleMap != null && vcBundleMap.size() >=0) {
            Log.d(TAG, "vcBundleMap.size()="+vcBundleMap.size());
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The lookup happens inside the posted block, so it sees the map as it is
                        // when the block runs, not when purchase was called.
                        VCBundle vcBundle = vcBundleMap.get(sku);
						if(vcBundle != null){
							vcBundle.purchase(mActivity, memo, new VCBundle.PurchaseCallback() {
								@Override
								public void onComplete(Wallet wallet, JSONObject invoiceJSON, String orderMemo, LCMError lcmError) {
									Map<String, String> invoice = new HashMap<String, String>();
									// Only orderId and payType are copied. optString gives an
									// empty string for a missing key, and a null invoice means an
									// empty map is forwarded.
									if (invoiceJSON != null) {
										invoice.put("orderId", invoiceJSON.optString("orderId"));
										invoice.put("payType", invoiceJSON.optString("payType"));
									}
								PurchaseCallbackProxy.onComplete(wallet, invoice, orderMemo, lcmError);
								}
							});
						}else{
							// An unknown SKU ends the purchase here. PurchaseCallbackProxy is
							// never called, so the caller gets no completion.
							Log.e(TAG,"ERROR: cannot find the sku\'s vcbundle.");
						}

					}
                });
            } else {
                Log.e(TAG, "ERROR: mActivity is null!");
            }
        }
    }

	public static void quit() {
		Log.d(TAG, "quit");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LCMSDK.quit();
				}
			});

		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	/**
	 * Returns the manager's result, or 0 when there is no Activity.
	 */
	public static int removeAllNotification() {
		int ret = 0;
		Log.d(TAG, "removeAllNotification");
		if(mActivity != null){
			ret = LocalNotificationManager.removeAllNotification(mActivity);
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
		return ret;
	}

	/**
	 * requestCode identifies a notification scheduled earlier with the same code. The method
	 * returns false when there is no Activity.
	 */
	public static boolean removeLocalNotification(int requestCode) {
		boolean ret = false;
		Log.d(TAG, "removeLocalNotification");
		if(mActivity != null){
			ret = LocalNotificationManager.removeLocalNotification(mActivity, requestCode);
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
		return ret;
	}

	public static void resetUser() {
		Log.d(TAG, "resetUser");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LCMSDK.resetUser(mActivity, new LCMSDK.OnResetUserComplete() {
						@Override
						public void onComplete(User oldUser, User newUser, String accessToken, LCMError lcmError) {
							// The old user, the new user and the access token are forwarded
							// unchanged together with any error.
							OnResetUserCompleteProxy.onComplete(oldUser, newUser, accessToken, lcmError);
						}
					});
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}

	}
	
	public static void resume() {
		Log.d(TAG, "resume");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LCMSDK.resume(mActivity);
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	/**
	 * Passed straight to the SDK on the caller's thread, without needing an Activity.
	 */
	public static void setAuthCode(String authCode) {
		Log.d(TAG, "setAuthCode");
		LCMSDK.setAuthCode(authCode);
	}

	public static void setExtra(String extraKey, String extraValue) {
		// The log labels the key as event and the value as detail. Both are passed to the SDK
		// unchanged.
		Log.d(TAG, "setExtra. event: "+extraKey+", detail: "+extraValue);
		LCMSDK.setExtra(extraKey, extraValue);
	}

	public static void setOnce(int requestCode, int hour, int minute, String title, String text, String imageName) {
		Log.d(TAG,
				"setOnce. \nrequestCode: "+requestCode+"\nhour: "+hour+"\nminute: "+minute+"\ntitle: "+title+"\ntext: "+text+"\nicon: "+imageName);
		if(mActivity != null){
			// The image name is resolved to a drawable id through the lookup built in initialize.
			// The notification then fires once at the given hour and minute under requestCode.
			int icon = R.getDrawableForId(imageName);
			LocalNotification notification = new LocalNotification(mActivity, hour, minute, title, text, icon);
			LocalNotificationManager.setOnce(mActivity, requestCode, notification);
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	public static void setRepeatingDayOfWeek(int dayOfWeek, int requestCode, int hour, int minute, String title, String text, String imageName) {
		Log.d(TAG,
				"setRepeatingDayOfWeek. \ndayOfWeek: "+dayOfWeek+"\nrequestCode: "+requestCode+"\nhour: "+hour+"\nminute: "+minute+"\ntitle: "+title+"\ntext: "+text+"\nicon: "+imageName);
		if(mActivity != null){
			// Builds a fresh lookup from the Activity instead of using R. Both are created from
			// the same Activity through getInstance.
			int icon = LCMResource.getInstance(mActivity).getDrawableForId(imageName);
			LocalNotification notification = new LocalNotification(mActivity, hour, minute, title, text, icon);
			LocalNotificationManager.setRepeatingDayOfWeek(mActivity, requestCode, dayOfWeek, notification);
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	/**
	 * This overload passes delayDay to the manager along with the daily schedule. The overload
	 * below omits it.
	 */
	public static void setRepeatingEveryDay(int requestCode, int delayDay, int hour, int minute, String title, String text, String imageName) {
		Log.d(TAG,
				"setRepeatingEveryDay. \nrequestCode: "+requestCode+"\ndelayDay: "+delayDay+"\nhour: "+hour+"\nminute: "+minute+"\ntitle: "+title+"\ntext: "+text+"\nicon: "+imageName);
		if(mActivity != null){
			int icon = R.getDrawableForId(imageName);
			LocalNotification notification = new LocalNotification(mActivity, hour, minute, title, text, icon);
			LocalNotificationManager.setRepeatingEveryDay(mActivity, requestCode, notification, delayDay);
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	public static void setRepeatingEveryDay(int requestCode, int hour, int minute, String title, String text, String imageName) {
		Log.d(TAG,
				"setRepeatingEveryDay. \nrequestCode: "+requestCode+"\nhour: "+hour+"\nminute: "+minute+"\ntitle: "+title+"\ntext: "+text+"\nicon: "+imageName);
		if(mActivity != null){
			int icon = R.getDrawableForId(imageName);
			LocalNotification notification = new LocalNotification(mActivity, hour, minute, title, text, icon);
			LocalNotificationManager.setRepeatingEveryDay(mActivity, requestCode, notification);
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	public static void shouldBlockResume(boolean blockResume) {
		// Stored by the SDK on the caller's thread, so it takes effect before any later resume
		// call posted from here.
		Log.d(TAG, "shouldBlockResume. blockResume: "+blockResume);
		LCMSDK.shouldBlockResume(blockResume);
	}

	public static void showCS() {
		Log.d(TAG, "showCS");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LCMSDK.showCS(mActivity);
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	public static void showDefaultUIAnnouncement() {
		Log.d(TAG, "showDefaultUIAnnouncement");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The announcement object comes from the handler. If it is absent, no UI is
					// shown and onDismiss is never forwarded.
					LCMAnnouncement lcmAnnouncement = ((LCMEventHandler)mEventHandler).getLCMAnnouncement();
					if(lcmAnnouncement != null){
						lcmAnnouncement.showDefaultUI(new LCMAnnouncement.AnnouncementCallback(){
							@Override
							public void onDismiss(){
								Log.d(TAG,"AnnouncementCallback>>onDismiss()");
								AnnouncementCallbackProxy.onDismiss();
							}

						});
					}else{
						Log.e(TAG, "LCMAnnouncement>>showDefaultUIAnnouncement. lcmAnnouncement is null.");
					}
				}
			});

		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	public static void showMenubar() {
		Log.d(TAG, "showMenubar");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LCMSDK.showMenubar(mActivity);
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	public static void showMenubarWithPosition(final int position) {
		Log.d(TAG, "showMenubarWithPosition. position: "+position);
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// position is passed to the SDK unchanged. The overload without it is used by
					// showMenubar.
					LCMSDK.showMenubar(mActivity, position);
				}
			});

		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}

	}

	public static void switchUser(final long userId) {
		Log.d(TAG, "switchUser"+userId);
		if(mActivity != null){
			// The numeric id is sent as its decimal string, so 12345 becomes "12345". This call is
			// made on the caller's thread, not posted.
			LCMSDK.switchUser(mActivity, ""+userId, new LCMSDK.OnSwitchUserComplete() {
				@Override
				public void onComplete(User oldUser, User newUser, String accessToken, LCMError lcmError) {
				OnSwitchUserCompleteProxy.onComplete(oldUser, newUser, accessToken, lcmError);
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}

	public static void unLinkAccount(final SocialInfo socialInfo) {
		Log.d(TAG, "unLinkAccount");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					User lcmUser = ((LCMEventHandler)mEventHandler).getUser();
					if (lcmUser != null) {
						Log.d(TAG, "unLinkAccount: " + lcmUser.toString());
						// Only a success flag and any error come back. Both go to
						// UnlinkAccountCallbackProxy.
						lcmUser.unlinkAccount(mActivity, socialInfo, new User.UnlinkAccountCallback() {
									@Override
									public void onComplete(boolean success, LCMError lcmError) {
										UnlinkAccountCallbackProxy.onComplete(success, lcmError);
									}
								}
						);
					} else {
						Log.e(TAG, "unLinkAccount: lcmUser is null.");
					}
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}


	/**
	 * Resumes the updater flow held by the handler, posted to the UI thread.
	 */
	public static void updaterContinueProcessing(){
		Log.d(TAG, "updaterContinueProcessing");
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					(( LCMEventHandler ) mEventHandler).getLcmUpdater().continueProcessing();
				}
			});
		}else{
			Log.e(TAG, "ERROR: mActivity is null!");
		}
	}


}
