/*
 * Presents a form for a person's name and ID number and submits it for real-name verification.
 * doSubmit checks that both fields are filled, highlights any empty one, and opens a confirmation
 * dialog. The dialog's positive button calls submitTask, which locks the fields, encodes both
 * values and sends them through RealNameTask. The numeric "code" in the JSON reply chooses the
 * toast and the field highlights. Code 200 records the result in the RealNameInfo singleton and
 * finishes the hosting Activity with the reply attached. The constructor casts its Context to
 * Activity, so this view must be built with an Activity.
 */
package com.sydelix.lcm.store.dena.cn.realname;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sydelix.lcm.store.dena.cn.utils.Const;
import com.sydelix.lcm.store.dena.cn.utils.DStoreError;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.store.dena.cn.utils.MD5;

import org.json.JSONObject;

public class RealNameIDAuthView extends LinearLayout implements IRealNameView {
	private static final String TAG = RealNameIDAuthView.class
			.getSimpleName();

	private LayoutInflater mInflater;
	private LCMResource mRes;
	private Activity mActivity;
	private EditText nameEt;
	private EditText idNumEt;
	private Context mContext;
	private RealNameConfirmDialog confirmDialog;
	/**
	 * confirmDialog and rnTask are created on first use and then reused for every later submit.
	 */
	private RealNameTask rnTask;

	public RealNameIDAuthView(Context context) {
		super(context);
		this.mContext = context;
		// Throws ClassCastException if the context is not an Activity; mActivity is used for
		// toasts, background changes, setResult and finish.
		this.mActivity = (Activity) mContext;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRes = LCMResource.getInstance(context);
		initView();
	}

	private void initView() {
		DenaStoreCnLog.d(TAG, "initView()");
		// The layout is attached to this view, which lets the findViewById calls below locate the
		// two fields, so it must run first.
		mInflater.inflate(mRes.getLayoutForId("dena_store_cn_real_name_id_view"),
				this);

		nameEt = (EditText)findViewById(mRes.getId("dena_store_cn_real_name_name_et"));
		idNumEt = (EditText) findViewById(mRes
				.getId("dena_store_cn_real_name_id_et"));

		nameEt.addTextChangedListener(new RealNameAuthenticationActivity.TextWatcher());
		// Each field gets its own focus listener, which swaps its background between focused and
		// normal.
		nameEt.setOnFocusChangeListener(new OnFocusChangeListener());
		idNumEt.addTextChangedListener(new RealNameAuthenticationActivity.TextWatcher());
		idNumEt.setOnFocusChangeListener(new OnFocusChangeListener());
	}

	@Override
	public void doSubmit() {
		DenaStoreCnLog.d(TAG, "doSubmit()");
		
		// The name is checked before the ID, so when both are empty only the name is flagged; the
		// other field is reset to normal to clear any highlight left from an earlier attempt.
		if (DenaStoreCnUtil.isEditTextEmpty(nameEt)) {
			DenaStoreCnUtil.showShortToast(mActivity,
					mRes.getString("dena_store_cn_real_name_error_empty_name"));
			DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_ERROR);
			DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_NORMAL);
			return;
		}

		if (DenaStoreCnUtil.isEditTextEmpty(idNumEt)) {
			DenaStoreCnUtil.showShortToast(
					mActivity,
					mRes.getString("dena_store_cn_real_name_error_empty_id_number"));
			DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_NORMAL);
			DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_ERROR);
			return;
		}

		// Both fields are filled, so any error highlight from a previous attempt is cleared.
		DenaStoreCnUtil.changeBackgroundRes(mActivity, nameEt, Const.STATUS_NORMAL);
		DenaStoreCnUtil.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_NORMAL);

		if (confirmDialog == null) {
			confirmDialog = new RealNameConfirmDialog(mContext);
		}

		// The dialog shows the trimmed values; submitTask trims and reads the same fields again
		// when the user confirms.
		confirmDialog.setContent(RealNameConfirmDialog.CONTENT_IDCARD, idNumEt.getText()
				.toString().trim());
		confirmDialog.setContent(RealNameConfirmDialog.CONTENT_NAME, nameEt.getText()
				.toString().trim());

		// Both listeners are set again on every submit. The positive one does not close the dialog
		// itself; the request callbacks dismiss it when the reply arrives.
		confirmDialog
			.setButton(
				DialogInterface.BUTTON_POSITIVE,
				null,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						submitTask();
					}
				});
		confirmDialog
			.setButton(
				DialogInterface.BUTTON_NEGATIVE,
				null,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		confirmDialog.show();
	}

	private void submitTask() {
		// The fields stay locked while the request is in flight; onSuccess and onError both unlock
		// them.
		DenaStoreCnUtil.componentsEnable(false, nameEt, idNumEt);
		DenaStoreCnLog.d(TAG, "All checks OK, send request!");
		String nameStrBase64 = MD5.encode2Base64(nameEt.getText()
				.toString().trim());
		String idNumBase64 = MD5.encode2Base64(idNumEt.getText()
				.toString().trim());
		if (rnTask == null) {
			rnTask = new RealNameTask(mActivity);
		}
		// The two leading arguments are empty strings, and the encoded ID comes before the encoded
		// name.
		rnTask.realNameSubmit(
				"", "", idNumBase64, nameStrBase64,
				Const.REAL_NAME_TYPE_ID, new RealNameTask.OnRealNameSubmit() {
					@Override
					public void onSuccess(JSONObject response) {
						DenaStoreCnUtil.componentsEnable(true, nameEt,
							idNumEt);
						if (confirmDialog != null) {
							confirmDialog.dismiss();
						}

						// A null response only unlocks the fields and closes the dialog, with no
						// toast.
						if (response != null) {
							DenaStoreCnLog.d(TAG, "real name submit success"
									+ ", response:"
									+ response.toString());
							// A reply with no "code" gives -1, which falls to the default branch
							// and shows the unknown-error toast ending in "-1".
							final int httpCode = response.optInt("code", -1);
							switch (httpCode) {
							case 200:
								// 200 OK
								DenaStoreCnUtil.showShortToast(
										mActivity,
										mRes.getString("dena_store_cn_real_name_auth_success"));

								// A missing "type" is stored as -1 and a missing "userId" as "".
								// RealNameInfo writes each value to preferences as well.
								RealNameInfo.getInstanse(mActivity).setHasRealName(true);
								RealNameInfo.getInstanse(mActivity).setRealNameType(
									response.optInt("type", -1));
								RealNameInfo.getInstanse(mActivity).setStoreUserId(
									response.optString("userId", ""));
								if (mActivity != null) {
									Intent i = new Intent();
									i.putExtra("result",
										response.toString());
									// The caller receives the whole JSON reply as the "result"
									// extra together with Const.REAL_NAME_RESULT_SUCCESS.
									mActivity.setResult(Const.REAL_NAME_RESULT_SUCCESS,
										i);
									mActivity.finish();
								} else {
									DenaStoreCnLog.d(TAG, "mActivity is null.");
								}
								break;

							// 401 flags both fields, 404 flags only the ID, 405 flags only the
							// name, 409 flags both, and 500 flags neither.
							case 401:
								// 401
								DenaStoreCnUtil
									.showShortToast(
										mActivity,
										mRes.getString("dena_store_cn_real_name_auth_error_credential_null"));
								DenaStoreCnUtil
									.changeBackgroundRes(mActivity, nameEt, Const.STATUS_ERROR);
								DenaStoreCnUtil
									.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_ERROR);
								break;

						case 404:
							// 404
							DenaStoreCnUtil
									.showShortToast(
											mActivity,
											mRes.getString("dena_store_cn_real_name_auth_error_invalid_id"));
							DenaStoreCnUtil.changeBackgroundRes(mActivity,
									nameEt, Const.STATUS_NORMAL);
							DenaStoreCnUtil
									.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_ERROR);
							break;

						case 405:
							// 405
							DenaStoreCnUtil
									.showShortToast(
											mActivity,
											mRes.getString("dena_store_cn_real_name_auth_error_invalid_name"));
							DenaStoreCnUtil
									.changeBackgroundRes(mActivity, nameEt, Const.STATUS_ERROR);
							DenaStoreCnUtil.changeBackgroundRes(mActivity,
									idNumEt, Const.STATUS_NORMAL);
							break;

						case 409:
							// 409
							DenaStoreCnUtil
									.showShortToast(
											mActivity,
											mRes.getString("dena_store_cn_real_name_auth_error_times_limits"));
							DenaStoreCnUtil
									.changeBackgroundRes(mActivity, nameEt, Const.STATUS_ERROR);
							DenaStoreCnUtil
									.changeBackgroundRes(mActivity, idNumEt, Const.STATUS_ERROR);
							break;

						case 500:
							// 500
							DenaStoreCnUtil
									.showShortToast(
											mActivity,
											mRes.getString("dena_store_cn_real_name_auth_error_server_error"));
							DenaStoreCnUtil.changeBackgroundRes(mActivity,
									nameEt, Const.STATUS_NORMAL);
							DenaStoreCnUtil.changeBackgroundRes(mActivity,
									idNumEt, Const.STATUS_NORMAL);
							break;

						default:
							DenaStoreCnUtil
									.showShortToast(
											mActivity,
											mRes.getString("dena_store_cn_real_name_auth_error_unknown_error")
													+ "\n"
													+ mRes.getString("dena_store_cn_real_name_auth_error_unknown_error_code")
													+ httpCode);
							DenaStoreCnUtil.changeBackgroundRes(mActivity,
									nameEt, Const.STATUS_NORMAL);
							DenaStoreCnUtil.changeBackgroundRes(mActivity,
									idNumEt, Const.STATUS_NORMAL);
							break;
						}
					}
				}

				@Override
				public void onError(DStoreError dStoreError) {
					// Field highlights are left as they were; only the error code from dStoreError
					// is shown.
					if (confirmDialog != null) {
						confirmDialog.dismiss();
					}
					DenaStoreCnUtil.componentsEnable(true, nameEt, idNumEt);
					DenaStoreCnUtil
							.showShortToast(
									mActivity,
									mRes.getString("dena_store_cn_common_error_request_error")
											+ "\n"
											+ mRes.getString("settings_common_error_status_code")
											+ dStoreError.getErrorCode());
				}
			});
	}

	/**
	 * Leaving a field resets it to normal, which also clears an error highlight that doSubmit set.
	 */
	public class OnFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				DenaStoreCnUtil.changeBackgroundRes(mActivity, v, Const.STATUS_ON_FOCUS);

			} else {
				DenaStoreCnUtil.changeBackgroundRes(mActivity, v, Const.STATUS_NORMAL);
			}
		}
	}

	@Override
	public boolean checkNotEmpty() {
		// Uses the same emptiness check as doSubmit but without toasts or highlight changes.
		return !DenaStoreCnUtil.isEditTextEmpty(nameEt)
		&& !DenaStoreCnUtil.isEditTextEmpty(idNumEt);
	}
}
