/*
 * Runs the mobile-binding screen: it prefills the phone field from an asynchronous lookup and
 * keeps the confirm button enabled only while both the phone and code fields have text. The send
 * listener validates the number, locks the phone field, starts a countdown and requests a code
 * with the fixed prefix "86". The countdown's Handler swaps the send view for a resend counter and
 * swaps it back when the timer closes. The confirm listener validates both fields and calls
 * bindMobile; code 200 finishes with RESULT_OK and the returned UserInfo, and any other outcome
 * shows a toast and marks field backgrounds.
 */
package com.sydelix.lcm.store.dena.cn.settings.bindmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelix.lcm.permission.PermissionUtils;
import com.sydelix.lcm.permission.async.Callback;
import com.sydelix.lcm.store.dena.cn.settings.SettingsTask;
import com.sydelix.lcm.store.dena.cn.settings.UserInfo;
import com.sydelix.lcm.store.dena.cn.settings.accountinfo.AccountInfoActivity;
import com.sydelix.lcm.store.dena.cn.utils.Const;
import com.sydelix.lcm.store.dena.cn.utils.DStoreError;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnTimerManager;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;

import org.json.JSONObject;

/**
 * 手机号绑定入口
 */
public class BindMobileActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

	private static final String TAG = BindMobileActivity.class.getSimpleName();

	/**
	 * Resolves the layout, view ids and strings by name; it is assigned first in onCreate because
	 * initView and every listener look their resources up through it.
	 */
	private LCMResource R;
	private BindMobileActivity mActivity;
	/**
	 * Number of countdown ticks; the Handler also uses it to compute the remaining count it shows,
	 * so tick 1 displays "(59)".
	 */
	private static final int MAX_TIMES = 60; // 重发验证码计算器 

	private LinearLayout phoneNumberLl, sendLl;
	private TextView remainTv;
	private EditText phoneNumberEt;
	/**
	 * Static so that the static setCode can fill it without an instance. It holds the field of the
	 * most recently created activity, and setCode does nothing until initView has run or after
	 * onDestroy has cleared it.
	 */
	private static EditText verifyEt;
	private Button confirmBtn;
	/**
	 * Created in initTimer during onCreate; onDestroy and the send callbacks call closeTimer on
	 * it, so it is assumed non-null from then on.
	 */
	private DenaStoreCnTimerManager timer;
	/**
	 * Created lazily on the first send or confirm click and then reused by both listeners.
	 */
	private SettingsTask taskHelper;
	private ImageView backIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		R = LCMResource.getInstance(mActivity);
		// The content view must be set before initView, because initView finds its views in this
		// layout.
		setContentView(R.getLayoutForId("dena_store_cn_settings_bind_mobile"));
		initView();
		initTimer();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// goBack sets RESULT_CANCELED so the caller can tell a back press from a successful bind.
		goBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.closeTimer();
		// Clears the static reference so a later setCode does not write into a destroyed
		// activity's view.
		verifyEt = null;
	}

	private void initView() {
		// Init layout components
		phoneNumberLl = (LinearLayout) findViewById(R.getId("id_settings_bind_mobile_phone_number_ll"));
		sendLl = (LinearLayout) findViewById(R.getId("id_settings_bind_mobile_send_ll"));
		remainTv = (TextView) findViewById(R.getId("id_settings_bind_mobile_remain_tv"));
		phoneNumberEt = (EditText) findViewById(R.getId("id_settings_bind_mobile_phone_number_et"));
		verifyEt = (EditText) findViewById(R.getId("id_settings_bind_mobile_verify_code_et"));
		confirmBtn = (Button) findViewById(R.getId("id_settings_bind_mobile_confirm_btn"));
		backIv = (ImageView) findViewById(R.getId("id_settings_bind_mobile_back_iv"));

		//获取手机号
		DenaStoreCnUtil.getPhoneNumber(mActivity).start(new Callback<String>() {
			@Override
			public void onResult(final String phoneNumber) {
				DenaStoreCnLog.d(TAG, "phoneNumber:" + phoneNumber);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						phoneNumberEt.setText(phoneNumber);
					}
				});
			}

			@Override
			public void onError(Exception e) {
			}

		});

		// Add listeners
		phoneNumberEt.addTextChangedListener(new TextWatcher());
		phoneNumberEt.setOnFocusChangeListener(new OnFocusChangeListener());
		verifyEt.addTextChangedListener(new TextWatcher());
		verifyEt.setOnFocusChangeListener(new OnFocusChangeListener());

		// The whole send container is the click target, and sendVerifyBtnSwitcher enables and
		// disables it as a unit.
		sendLl.setOnClickListener(new SendClickListener());

		confirmBtn.setOnClickListener(new ConfirmClickListener());

		backIv.setOnClickListener(new BackClickListener());
	}

	private void initTimer() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// LOAD_PROGRESS carries the tick number in arg1; CLOSE_PROGRESS means the
				// countdown ended or closeTimer was called.
				switch (msg.what) {
					case DenaStoreCnTimerManager.LOAD_PROGRESS:
						int timerId = msg.arg1;
						DenaStoreCnLog.d(TAG, "Timer in processing. timerId: " + timerId);
						// sendVerifyBtnSwitcher is a toggle, so it runs only on the first tick;
						// calling it on every tick would flip the views back and forth.
						if (timerId == 1) {
							sendVerifyBtnSwitcher(); // 切换为重发按钮
						}
						// 更新显示剩余时间
						int remain = MAX_TIMES - timerId;
						String resendDisp = "(" + remain + ")";
						if (remainTv != null) {
							remainTv.setText(resendDisp);
						}
						break;
					case DenaStoreCnTimerManager.CLOSE_PROGRESS:
						DenaStoreCnLog.d(TAG, "Timer closed.");
						// Toggles back to the send view and re-enables the container, whether the
						// countdown ran out or a failed request closed it early.
						sendVerifyBtnSwitcher(); // 恢复为原始值
						break;
				}
				super.handleMessage(msg);
			}
		};

		timer = new DenaStoreCnTimerManager(handler, 0, 1000, MAX_TIMES);
	}

	// 发送验证码布局切换器倒数
	private void sendVerifyBtnSwitcher() {
		if (sendLl != null) {
			View sendTv = sendLl.getChildAt(0);
			View resendLl = sendLl.getChildAt(1);

			if (sendTv != null && resendLl != null && sendTv.getVisibility() == View.VISIBLE) {
				// 隐藏发送按钮，显示重发按钮
				sendTv.setVisibility(View.GONE);
				resendLl.setVisibility(View.VISIBLE);

				// 设置验证码按钮为不可以点击状态
				componentsEnable(false, sendLl);
			} else if (sendTv != null && resendLl != null && sendTv.getVisibility() == View.GONE) {
				// 显示发送按钮，隐藏重发按钮
				sendTv.setVisibility(View.VISIBLE);
				resendLl.setVisibility(View.GONE);

				// 设置验证码按钮为可以点击状态
				componentsEnable(true, sendLl);
			} else {
				DenaStoreCnLog.w(TAG, "sendTv or resendLl not found, check it!");
			}
		}
	}

	// 设置控件是否可以使用
	private void componentsEnable(boolean enable, View ... views) {
		if (views != null) {
			for (View v : views) {
				v.setEnabled(enable);
			}
		}
	}

	private void goBack() {
		setResult(Activity.RESULT_CANCELED);
		this.finish();
	}

	/**
	 * Static so callers need no activity instance; it writes only while a view from initView is
	 * held, and does nothing before that or after onDestroy.
	 */
	public static void setCode(String verifyCode) {
		if (verifyEt != null) {
			verifyEt.setText(verifyCode);
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Forwards the results to PermissionUtils as well as to the framework, so PermissionUtils
		// receives the outcome of its permission requests.
		DenaStoreCnLog.d(TAG, "onRequestPermissionsResult>>grantResults:" + grantResults.length);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtils.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
	}

	private class TextWatcher implements android.text.TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// The arguments are ignored; both fields are checked every time, so clearing either
			// one disables confirm again.
			if (DenaStoreCnUtil.isEditTextEmpty(phoneNumberEt) || DenaStoreCnUtil.isEditTextEmpty(verifyEt)) {
				componentsEnable(false, confirmBtn);
			} else {
				componentsEnable(true, confirmBtn);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/*
	 * Background states: 0 normal, 1 focused, 2 error
	 */
	private class OnFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The phone field's focus background is drawn on its container, so the target is
			// swapped; the code field's background is changed on the field itself.
			if (v == phoneNumberEt) {
				v = phoneNumberLl;
			}

			if (hasFocus) {
				DenaStoreCnUtil.changeBackgroundRes(mActivity, v, Const.STATUS_ON_FOCUS);
			} else {
				DenaStoreCnUtil.changeBackgroundRes(mActivity, v, Const.STATUS_NORMAL);
			}
		}
	}

	// 验证码发送按钮监听器
	private class SendClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			DenaStoreCnLog.d(TAG, "Start to check inputs!");
			// Checks whether the number is empty before checking its format, so an empty field
			// gets the empty-number message rather than the invalid one.
			if (DenaStoreCnUtil.isEditTextEmpty(phoneNumberEt)) {
				DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_bind_mobile_error_empty_mobile"));
				DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
			} else if (!DenaStoreCnUtil.isPhoneNumber(phoneNumberEt.getText().toString().trim())) {
				DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_bind_mobile_error_invalid_mobile"));
				DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
			} else {
				DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
				// Locks the number while the request is in flight; both callbacks unlock it.
				componentsEnable(false, phoneNumberEt);
				// The countdown starts before the response arrives. Statuses 2 and 3 and onError
				// close it, which restores the send button through CLOSE_PROGRESS.
				timer.startTimer(); // Start timer

				DenaStoreCnLog.d(TAG, "All checks OK, send request!");
				if (taskHelper == null) {
					taskHelper = new SettingsTask(mActivity);
				}
				String phoneNum = phoneNumberEt.getText().toString().trim();
				String prefix = "86";
				taskHelper.sendVerifyCode(phoneNum, prefix, Const.SEND_VERIFY_API_TYPE_BIND_MOBILE, new SettingsTask.OnSendVerifyCode() {
					@Override
					public void onSuccess(JSONObject response) {
						// A null response skips the status handling, but the phone field is still
						// re-enabled below.
						if (response != null) {
							String status = response.optString("status");
							response.optString("message");

							// Status "1" and unknown statuses leave the countdown running, so
							// resending stays blocked until it ends.
							if ("1".equals(status)) {
								DenaStoreCnLog.d(TAG, "Send verify code success");
								DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_common_send_verify_msg_success"));
							} else if ("2".equals(status)) {
								timer.closeTimer();
								DenaStoreCnLog.d(TAG, "Interval not reached");
								DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_bind_mobile_error_send_verify_interval_not_reached"));
							} else if ("3".equals(status)) {
								timer.closeTimer();
								DenaStoreCnLog.d(TAG, "Server response: Send failed");
								DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_bind_mobile_error_send_verify_failed"));
							} else {
								DenaStoreCnLog.d(TAG, "Send verify unknown status. status=" + status);
								DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_common_error_unknown_error") + "\n" + R.getString("settings_common_error_status_code") + status);
							}
						}
						componentsEnable(true, phoneNumberEt);
					}

					@Override
					public void onError(DStoreError dError) {
						DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_common_error_request_error") + "\n" + R.getString("settings_common_error_status_code") + dError.getErrorCode());
						timer.closeTimer();
						componentsEnable(true, phoneNumberEt);
					}
				});
			}
		}
	}

	// 确认按钮监听器
	private class ConfirmClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Checks run in order: empty number, empty code, number format, code format. Only the
			// first failure is reported, and only its field is marked as an error.
			if (DenaStoreCnUtil.isEditTextEmpty(phoneNumberEt)) {
				DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_bind_mobile_error_empty_mobile"));
				DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
			} else if (DenaStoreCnUtil.isEditTextEmpty(verifyEt)) {
				DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_bind_mobile_error_empty_code"));
				DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_ERROR);
			} else if (!DenaStoreCnUtil.isPhoneNumber(phoneNumberEt.getText().toString().trim())) {
				DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_bind_mobile_error_invalid_mobile"));
				DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
			} else if (!DenaStoreCnUtil.isValidVerifyCode(verifyEt.getText().toString().trim())) {
				DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_bind_mobile_error_invalid_code"));
				DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_ERROR);
			} else {
				DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
				// Both fields stay locked until one of the callbacks re-enables them.
				componentsEnable(false, phoneNumberEt, verifyEt);

				DenaStoreCnLog.d(TAG, "All checks OK, send request!");
				if (taskHelper == null) {
					taskHelper = new SettingsTask(mActivity);
				}
				String phoneNum = phoneNumberEt.getText().toString().trim();
				String verifyCode = verifyEt.getText().toString().trim();
				String prefix = "86";
				taskHelper.bindMobile(phoneNum, prefix, verifyCode, new SettingsTask.OnBindMobile() {
					@Override
					public void onSuccess(JSONObject response) {
						componentsEnable(true, phoneNumberEt, verifyEt);
						// A missing "code" becomes -1, which falls to the default branch and
						// appears as "-1" in the toast.
						int status = response.optInt("code", -1);
						response.optString("message");
						// Parsed before the switch for every status, although only case 200 uses
						// it.
						UserInfo userInfo = UserInfo.fromJson(response.optJSONObject("userInfo"));

						switch (status) {
							case 200:
								DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_bind_mobile_msg_success"));
								// The intent only carries userInfo back through setResult; it is
								// not used to start AccountInfoActivity.
								Intent intent = new Intent(mActivity, AccountInfoActivity.class);
								intent.putExtra("userInfo", userInfo);
								setResult(Activity.RESULT_OK, intent);
								finish();
								break;
							case 403:
								// 403 is treated as a wrong verification code, so only the code
								// field is marked as an error.
								DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_common_error_invalid_verify_code"));
								DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
								DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_ERROR);
								break;
							case 404:
								DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_common_error_account_not_exist"));
								DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
								DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
								break;
							case 409:
								// 409 means the number is already bound to another account, so the
								// phone container is marked as an error.
								DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_bind_mobile_error_bind_to_another_account"));
								DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_ERROR);
								DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
								break;
							case 500:
								DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_common_error_server_error"));
								DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
								DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
								break;
							default:
								DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_common_error_unknown_error") + "\n" + R.getString("settings_common_error_status_code") + status);
								DenaStoreCnUtil.changeBackgroundRes(mActivity, phoneNumberLl, Const.STATUS_NORMAL);
								DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
								break;
						}
					}

					@Override
					public void onError(DStoreError dError) {
						// Unlocks the fields before the toast so the user can correct and retry
						// right away.
						componentsEnable(true, phoneNumberEt, verifyEt);
						DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_common_error_request_error") + "\n" + R.getString("settings_common_error_status_code") + dError.getErrorCode());
					}
				});
			}
		}
	}

	/**
	 * Sends the back icon through goBack, which reports RESULT_CANCELED just as the back key does.
	 */
	private class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			goBack();
		}
	}
}
