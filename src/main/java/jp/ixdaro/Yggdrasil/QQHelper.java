/*
 * Wraps the Tencent SDK to share text or link messages to QQ from native code. init creates the
 * single Tencent client once. Each share method checks that client, posts the SDK call to a
 * Handler, and at once returns an ErrorCode value, before sharing has run. onActivityResult has to
 * be forwarded from the activity for the SDK to receive its result.
 */
package jp.ixdaro.Yggdrasil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.tauth.Tencent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class QQHelper {

	private static final String APP_ID = "YOUR_QQ_APP_ID";

	public static Tencent mTencent = null;
	/**
	 * Created when the class loads, so it posts to the Looper of the thread that first touches
	 * QQHelper, and that thread needs a Looper.
	 */
	public static Handler handler = new Handler();

	public static void init() {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(APP_ID, Cocos2dxActivity.getContext());
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10103 is passed to the SDK. No listener is given, so the outcome is
		// not reported back.
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data, null);
		}
	}

	public enum ErrorCode {
		none(0), initError(1), notAppInstallError(2), shareError(3);

		private final int code;

		private ErrorCode(int code) {
			this.code = code;
		}
	};

	/**
	 * Returns 0 when the share was queued and 1 when init has not run. It never reports whether
	 * the share itself succeeded.
	 */
	public static int share(final String text, final String url) {
		ErrorCode ret = ErrorCode.none;

		if (mTencent != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Bundle params = new Bundle();
					params.putInt("req_type", 1);
					// The title is fixed here, whereas shareLink takes it from the caller.
					params.putString("title", "粉碎狂热");
					params.putString("summary", text);
					params.putString("targetUrl", url);

					mTencent.shareToQQ(
							((Activity) Cocos2dxActivity.getContext()),
							params, null);
				}
			});
		} else {
			ret = ErrorCode.initError;
		}

		return ret.code;
	}

	public static int shareLink(final String title, final String message, final String url) {
		ErrorCode ret = ErrorCode.none;

		if (mTencent != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Bundle params = new Bundle();
					params.putInt("req_type", 1);
					params.putString("title", title);
					params.putString("summary", message);
					params.putString("targetUrl", url);

					mTencent.shareToQQ(
							((Activity) Cocos2dxActivity.getContext()),
							params, null);
				}
			});
		} else {
			ret = ErrorCode.initError;
		}

		return ret.code;
	}

	public static int shareQuest(final String title, final String message,
			final String imageUrl, final String url) {
		ErrorCode ret = ErrorCode.none;

		if (mTencent != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Bundle params = new Bundle();
					params.putInt("req_type", 1);
					params.putString("title", title);
					params.putString("summary", message);
					params.putString("targetUrl", url);
					// Only shareQuest adds an image URL; otherwise the three share bundles match.
					params.putString("imageUrl", imageUrl);

					mTencent.shareToQQ(
							((Activity) Cocos2dxActivity.getContext()),
							params, null);

				}
			});
		} else {
			ret = ErrorCode.initError;
		}

		return ret.code;
	}

}
