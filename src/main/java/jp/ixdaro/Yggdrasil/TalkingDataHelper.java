/*
 * Static bridge from the game to the TalkingData CPA SDK, holding no state of its own. init hands
 * the SDK the Cocos2d-x context with the fixed app and channel ids, and each other method forwards
 * one event: register, login, role creation, payment, or one of ten numbered custom events.
 */
package jp.ixdaro.Yggdrasil;

import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TalkingDataHelper {
	private static String APP_ID = "YOUR_TALKINGDATA_APP_ID";
	private static String CHANNEL_ID = "LCM_A_CN";

	public static void init() {
		TalkingDataAppCpa.init(Cocos2dxActivity.getContext(), APP_ID, CHANNEL_ID);
	}

	public static void register(String userID) {
		TalkingDataAppCpa.onRegister(userID);
	}

	public static void login(String userID) {
		TalkingDataAppCpa.onLogin(userID);
	}

	public static void createRole(String roleName) {
		TalkingDataAppCpa.onCreateRole(roleName);
	}

	public static void pay(String transactionID, String itemID, int count) {
	    // Every payment is reported with currency "CNY" and the fixed "LCM" argument, and count is
	    // passed through unchanged.
	    TalkingDataAppCpa.onPay(transactionID,itemID,count,"CNY","LCM");
	}

	public static void castEvent(int idx) {
	    // Only 1 through 10 map to a custom event; any other idx, such as 0 or 11, falls to
	    // default and sends nothing.
	    switch (idx) {
	    case 1:
	    	TalkingDataAppCpa.onCustEvent1();
	        break;
	    case 2:
	    	TalkingDataAppCpa.onCustEvent2();
	        break;
	    case 3:
	    	TalkingDataAppCpa.onCustEvent3();
	        break;
	    case 4:
	    	TalkingDataAppCpa.onCustEvent4();
	        break;
	    case 5:
	    	TalkingDataAppCpa.onCustEvent5();
	        break;
	    case 6:
	    	TalkingDataAppCpa.onCustEvent6();
	        break;
	    case 7:
	    	TalkingDataAppCpa.onCustEvent7();
	        break;
	    case 8:
	    	TalkingDataAppCpa.onCustEvent8();
	        break;
	    case 9:
	    	TalkingDataAppCpa.onCustEvent9();
	        break;
	    case 10:
	    	TalkingDataAppCpa.onCustEvent10();
	        break;
	    default:
	        break;
	    }
	}
}
