/*
 * Lets the user replace the e-mail bound to the account, showing the current address taken from
 * the launching intent. A send click starts a 60-tick countdown that swaps the send control for a
 * resend counter, then asks SettingsTask to mail a verification code to the current address. A
 * confirm click checks the new address, its repeat and the code locally, then calls
 * SettingsTask.bindEmail. On a 200 reply it returns RESULT_OK with the parsed UserInfo; back or
 * cancel returns RESULT_CANCELED. The timer, the three input fields and the static verifyEt, which
 * setCode writes to, are shared across the listeners.
 */
package com.sydelix.lcm.store.dena.cn.settings.bindemail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class ModifyEmailActivity extends Activity {

	private static final String TAG = ModifyEmailActivity.class.getSimpleName();

	/**
	 * Resolves layouts, view ids and strings by name. Inside this class it hides the platform R
	 * class, so it must be set before any lookup.
	 */
	private LCMResource R;
	private LinearLayout sendLl;
	/**
	 * Static so setCode can fill in a code from outside the activity. It holds the field of the
	 * most recently created instance until onDestroy clears it.
	 */
	private static EditText verifyEt;
	private EditText newEt;
	private EditText newAgainEt;
	private ImageView backIv;
	private TextView oldTv;
	private TextView remainTv;
	private Button confirmBtn;

	/**
	 * Built in initTimer. The send click starts it, and it is closed when sending fails and in
	 * onDestroy.
	 */
	private DenaStoreCnTimerManager timer;

	/**
	 * Base of the countdown text: each tick shows MAX_TIMES minus the tick number.
	 */
	private static final int MAX_TIMES = 60;

	private SettingsTask taskHelper;

	/**
	 * Current bound address from the intent extra "email". It stays null when the intent has no
	 * extras. It is shown in oldTv and is where the verification mail goes.
	 */
	private String email;

	private ModifyEmailActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// Must come before setContentView, because the layout itself is looked up through R.
		R = LCMResource.getInstance(mActivity);
		setContentView(R.getLayoutForId("dena_store_cn_settings_modify_email"));

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			email = bundle.getString("email");
		}
		initView();
		initTimer();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is created in onCreate, so it is non-null here; closing it stops ticks from
		// reaching views that are being torn down.
		timer.closeTimer();
		// Clearing the static field makes a later setCode call a no-op instead of writing into
		// this destroyed view.
		verifyEt = null;
	}

	private void initView() {
		sendLl = (LinearLayout) findViewById(R
				.getId("id_settings_modify_email_send_ll"));
		oldTv = (TextView) findViewById(R
				.getId("id_settings_modify_email_old_tv"));
		remainTv = (TextView) findViewById(R
				.getId("id_settings_modify_email_remain_tv"));

		newEt = (EditText) findViewById(R
				.getId("id_settings_modify_email_new_et"));
		newAgainEt = (EditText) findViewById(R
				.getId("id_settings_modify_email_new_again_et"));
		verifyEt = (EditText) findViewById(R
				.getId("id_settings_modify_email_verify_code_et"));
		confirmBtn = (Button) findViewById(R
				.getId("id_settings_modify_email_confirm_btn"));
		backIv = (ImageView) findViewById(R
				.getId("id_settings_modify_email_back_iv"));

		DenaStoreCnLog.d(TAG, "currently bind email: " + email);
		// With no extras, email is null and the text view shows nothing.
		oldTv.setText(email);

		// Each field gets its own watcher instance, but every instance runs the same three-field
		// check on confirmBtn.
		newEt.addTextChangedListener(new TextWatcher());
		newEt.setOnFocusChangeListener(new OnFocusChangeListener());
		newAgainEt.addTextChangedListener(new TextWatcher());
		newAgainEt.setOnFocusChangeListener(new OnFocusChangeListener());
		verifyEt.addTextChangedListener(new TextWatcher());
		verifyEt.setOnFocusChangeListener(new OnFocusChangeListener());

		// Send and confirm use separate requests: send asks for a code, confirm submits the new
		// address with that code.
		sendLl.setOnClickListener(new SendClickListener());
		confirmBtn.setOnClickListener(new ConfirmClickListener());
		backIv.setOnClickListener(new BackClickListener());
	}

	private void initTimer() {
		// A Handler made without a Looper binds to the creating thread's looper, here the main
		// thread, so handleMessage may touch views directly.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// timer tick
				case DenaStoreCnTimerManager.LOAD_PROGRESS:
					int timerId = msg.arg1;
					DenaStoreCnLog.d(TAG, "Timer in processing. timerId: "
							+ timerId);
					// Only the first tick flips the send control to the resend counter; later
					// ticks just rewrite the counter text.
					if (timerId == 1) {
						sendVerifyBtnSwitcher();
					}
					// Example: tick 1 gives remain 59 and shows "(59)"; tick 59 shows "(1)".
					int remain = MAX_TIMES - timerId;
					String resendDisp = "(" + remain + ")";
					if (remainTv != null) {
						remainTv.setText(resendDisp);
					}
					break;
				// timer finished
				case DenaStoreCnTimerManager.CLOSE_PROGRESS:
					DenaStoreCnLog.d(TAG, "Timer closed.");
					// The second flip restores the send control and re-enables sendLl once the
					// countdown ends or is closed early.
					sendVerifyBtnSwitcher();
					break;
				}
				super.handleMessage(msg);
			}
		};

		timer = new DenaStoreCnTimerManager(handler, 0, 1000, MAX_TIMES);
	}

	/**
	 * Toggles on the visibility of sendLl's first child. If it is VISIBLE, the first child is
	 * hidden, the second shown and sendLl disabled; if it is GONE, the reverse happens. A missing
	 * child or an INVISIBLE first child falls through to the warning.
	 */
	private void sendVerifyBtnSwitcher() {
		if (sendLl != null) {
			View sendTv = sendLl.getChildAt(0);
			View resendLl = sendLl.getChildAt(1);
			if (sendTv != null && resendLl != null
					&& sendTv.getVisibility() == View.VISIBLE) {
				sendTv.setVisibility(View.GONE);
				resendLl.setVisibility(View.VISIBLE);
				componentsEnable(false, sendLl);
			} else if (sendTv != null && resendLl != null
					&& sendTv.getVisibility() == View.GONE) {
				sendTv.setVisibility(View.VISIBLE);
				resendLl.setVisibility(View.GONE);
				componentsEnable(true, sendLl);
			} else {
				DenaStoreCnLog
						.w(TAG, "sendTv or resendLl not found, check it!");
			}
		}
	}

	/**
	 * A null array is ignored, but every element passed must be non-null.
	 */
	private void componentsEnable(boolean enable, View... views) {
		if (views != null) {
			for (View v : views) {
				v.setEnabled(enable);
			}
		}
	}

	/**
	 * Every exit except a successful bind goes through here, so the caller sees RESULT_CANCELED.
	 */
	private void goBack() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * Switches a field's background between focused and normal. Error backgrounds set by the
	 * checks are overwritten the next time focus changes.
	 */
	private class OnFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				DenaStoreCnUtil.changeBackgroundRes(mActivity, v, Const.STATUS_ON_FOCUS);
			} else {
				DenaStoreCnUtil.changeBackgroundRes(mActivity, v, Const.STATUS_NORMAL);
			}
		}

	}

	private class TextWatcher implements android.text.TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Confirm is enabled only while all three fields are non-empty; format checks wait
			// until the click.
			if (DenaStoreCnUtil.isEditTextEmpty(newEt)
					|| DenaStoreCnUtil.isEditTextEmpty(verifyEt)
					|| DenaStoreCnUtil.isEditTextEmpty(newAgainEt)) {
				componentsEnable(false, confirmBtn);
			} else {
				componentsEnable(true, confirmBtn);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * Sends the code to the current address in email, not to the new one typed in newEt.
	 */
	private class SendClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			DenaStoreCnLog.d(TAG, "Start to check inputs!");

			DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_NORMAL);
			DenaStoreCnUtil.changeBackgroundRes(mActivity, newAgainEt, Const.STATUS_NORMAL);
			// Clears any error marking left from an earlier confirm attempt.
			DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);

			// The countdown starts before the request is sent. onError and any status but 200 close
			// it again.
			timer.startTimer();

			DenaStoreCnLog.d(TAG, "All checks OK, send request!");
			if (taskHelper == null) {
				taskHelper = new SettingsTask(mActivity);
			}
			taskHelper.sendVerifyEmail(email, new SettingsTask.OnSendVerifyEmail() {

				@Override
				public void onSuccess(JSONObject response) {

					if (response != null) {
						// A missing status reads as -1 and falls to the default branch, which
						// shows the number in the toast.
						int status = response.optInt("status", -1);
						response.optString("message");
						switch (status) {
						case 200:
							DenaStoreCnLog.d(TAG, "Send verify email success");
							DenaStoreCnUtil.showShortToast(
									mActivity,
									R.getString("dena_store_cn_common_send_verify_msg_success"));
							break;
						case 404:
							DenaStoreCnLog.d(TAG, "Invalid email");
							DenaStoreCnUtil
									.showShortToast(
											mActivity,
											R.getString("settings_modify_email_error_invalid_email"));

							break;
						case 500:
							DenaStoreCnLog.d(TAG, "Send verify email failed");
							DenaStoreCnUtil.showShortToast(
									mActivity,
									R.getString("dena_store_cn_common_error_server_error"));
							break;
						default:
							DenaStoreCnLog.d(TAG,
									"Send verify email unknown code. status="
											+ status);
							DenaStoreCnUtil
									.showShortToast(
											mActivity,
											R.getString("settings_common_error_unknown_error")
													+ "\n"
													+ R.getString("settings_common_error_status_code")
													+ status);
							break;
						}
						// No e-mail was sent, so the send button is freed at once.
						if (status != 200) {
							timer.closeTimer();
						}
					}

				}

				@Override
				public void onError(DStoreError dError) {
					DenaStoreCnUtil
							.showShortToast(
									mActivity,
									R.getString("dena_store_cn_common_error_request_error")
											+ "\n"
											+ R.getString("settings_common_error_status_code")
											+ dError.getErrorCode());
					// Closing the timer flips the control back, so the user can request again
					// straight away.
					timer.closeTimer();
				}
			});
		}
	}

	private class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			goBack();
		}

	}

	private class ConfirmClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Checks run in a fixed order: new address empty, code empty, repeat empty, the two
			// addresses differ, bad address format, bad code format. Only the first failure is
			// reported, and only its field is marked as an error.
			if (DenaStoreCnUtil.isEditTextEmpty(newEt)) {
				DenaStoreCnUtil
						.showShortToast(mActivity, R.getString(
								"settings_modify_email_error_empty_email"));
				DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_ERROR);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, newAgainEt, Const.STATUS_NORMAL);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
			} else if (DenaStoreCnUtil.isEditTextEmpty(verifyEt)) {
				DenaStoreCnUtil
						.showShortToast(mActivity,
								R.getString("settings_modify_email_error_empty_code"));
				DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_NORMAL);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, newAgainEt, Const.STATUS_NORMAL);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_ERROR);

			} else if (DenaStoreCnUtil.isEditTextEmpty(newAgainEt)) {
				DenaStoreCnUtil
						.showShortToast(mActivity, R.getString(
								"settings_modify_email_error_empty_email"));
				DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_NORMAL);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, newAgainEt, Const.STATUS_ERROR);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
			} else if (!newEt.getText().toString().trim()
					.equals(newAgainEt.getText().toString().trim())) {
				DenaStoreCnUtil
						.showShortToast(
								mActivity,
								R.getString("settings_modify_email_error_different_two_emails"));
				DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_NORMAL);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, newAgainEt, Const.STATUS_ERROR);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);

			} else if (!DenaStoreCnUtil.isEmail(newEt.getText().toString()
					.trim())) {
				DenaStoreCnUtil
						.showShortToast(
								mActivity,
								R.getString("settings_modify_email_error_invalid_email"));
				DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_ERROR);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, newAgainEt, Const.STATUS_NORMAL);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);
			} else if (!DenaStoreCnUtil.isValidVerifyCode(verifyEt.getText()
					.toString().trim())) {
				DenaStoreCnUtil.showShortToast(
						mActivity,
						R.getString("settings_modify_email_error_invalid_code"));
				DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_NORMAL);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, newAgainEt, Const.STATUS_NORMAL);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_ERROR);
			} else {
				DenaStoreCnUtil.changeBackgroundRes(mActivity, newEt, Const.STATUS_NORMAL);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, newAgainEt, Const.STATUS_NORMAL);
				DenaStoreCnUtil.changeBackgroundRes(mActivity, verifyEt, Const.STATUS_NORMAL);

				// Inputs are frozen while the request is in flight; both callbacks turn them back
				// on before handling the reply.
				componentsEnable(false, newEt, newAgainEt, verifyEt);

				DenaStoreCnLog.d(TAG, "All checks OK, send request!");
				if (taskHelper == null) {
					taskHelper = new SettingsTask(mActivity);
				}

				// This local hides the email field, so the request carries the new trimmed
				// address, not the old one.
				String email = newEt.getText().toString().trim();
				String verifyCode = verifyEt.getText().toString().trim();

				taskHelper.bindEmail(email, verifyCode, new SettingsTask.OnBindEmail() {

					@Override
					public void onSuccess(JSONObject response) {
						componentsEnable(true, newEt, newAgainEt, verifyEt);
						// This reply is read from "code", whereas the send reply uses "status". A
						// missing key gives -1, which falls to the default branch.
						int code = response.optInt("code", -1);
						response.optString("message");
						// Parsed for every reply, but only passed back when code is 200.
						UserInfo userInfo = UserInfo.fromJson(response
								.optJSONObject("userInfo"));
						switch (code) {
						case 200:// 绑定邮箱成功
							DenaStoreCnUtil.showShortToast(
									mActivity,
									R.getString("settings_modify_email_msg_success"));
							// The UserInfo travels back to the caller as the "userInfo" extra with
							// RESULT_OK, and the screen then closes.
							Intent intent = new Intent(mActivity,
									AccountInfoActivity.class);
							intent.putExtra("userInfo", userInfo);
							setResult(Activity.RESULT_OK, intent);
							finish();
							break;
						case 404:// 验证码无效
							DenaStoreCnUtil
									.showShortToast(
											mActivity,
											R.getString("dena_store_cn_common_error_invalid_verify_code"));
							// The failure cases reset or mark only newEt and verifyEt, so
							// newAgainEt keeps whatever background it had.
							DenaStoreCnUtil.changeBackgroundRes(mActivity,
									newEt, Const.STATUS_NORMAL);
							DenaStoreCnUtil.changeBackgroundRes(mActivity,
									verifyEt, Const.STATUS_ERROR);
							break;
						case 409:// 绑定了其他账号
							DenaStoreCnUtil
									.showShortToast(
											mActivity,
											R.getString("settings_bind_email_error_bind_to_another_account"));
							DenaStoreCnUtil.changeBackgroundRes(mActivity,
									newEt, Const.STATUS_ERROR);
							DenaStoreCnUtil.changeBackgroundRes(mActivity,
									verifyEt, Const.STATUS_NORMAL);
							break;
						case 500:// 服务器错误
							DenaStoreCnUtil.showShortToast(
									mActivity,
									R.getString("dena_store_cn_common_error_server_error"));
							DenaStoreCnUtil.changeBackgroundRes(mActivity,
									newEt, Const.STATUS_NORMAL);
							DenaStoreCnUtil.changeBackgroundRes(mActivity,
									verifyEt, Const.STATUS_NORMAL);
							break;
						default:// 未知错误
							DenaStoreCnUtil
									.showShortToast(
											mActivity,
											R.getString("settings_common_error_unknown_error")
													+ "\n"
													+ R.getString("settings_common_error_status_code")
													+ code);
							DenaStoreCnUtil.changeBackgroundRes(mActivity,
									newEt, Const.STATUS_NORMAL);
							DenaStoreCnUtil.changeBackgroundRes(mActivity,
									verifyEt, Const.STATUS_NORMAL);
							break;
						}
					}

					@Override
					public void onError(DStoreError dError) {
						// No code-specific handling: any transport error only restores the inputs
						// and shows the error code.
						componentsEnable(true, newEt, newAgainEt, verifyEt);
						DenaStoreCnUtil
								.showShortToast(
										mActivity,
										R.getString("dena_store_cn_common_error_request_error")
												+ "\n"
												+ R.getString("settings_common_error_status_code")
												+ dError.getErrorCode());

					}
				});

			}
		}
	}

	/**
	 * Does nothing unless a ModifyEmailActivity that has run initView is still alive.
	 */
	public static void setCode(String code) {
		// Is null before initView and after onDestroy, so a code that arrives then is dropped.
		if (verifyEt != null) {
			verifyEt.setText(code);
		}
	}
}
