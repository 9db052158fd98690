/*
 * Shows the real-name verification screen. onCreate reads the realNameType extra and inflates the
 * layout; initView then adds one of three form views, chosen by that type, into a container. The
 * form and the submit button are kept in static fields. That lets the static TextWatcher enable
 * the button once the form reports its fields filled, and lets ConfirmClickListener forward taps
 * to the form's doSubmit. Closing through the back icon or the back key sets a cancel result that
 * says whether the step may be skipped. onDestroy clears both static fields.
 */
package com.sydelix.lcm.store.dena.cn.realname;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydelix.lcm.store.dena.cn.utils.Const;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;

public class RealNameAuthenticationActivity extends Activity {
	private final static String TAG = RealNameAuthenticationActivity.class.getSimpleName();
	
	/**
	 * Static and package-visible so the static TextWatcher can reach it without an activity
	 * reference; it holds a view only between initView and onDestroy.
	 */
	static Button submitBtn;
	private static IRealNameView iRealNameView;
	
	private RealNameAuthenticationActivity mActivity;
	private ImageView closeIv;
	private LCMResource R;
	private LinearLayout realNameLl;
	/**
	 * Stays -1 when no extra is given; -1 is handled by the default branch in initView, so no form
	 * is added.
	 */
	private int realNameType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			realNameType = bundle.getInt("realNameType", -1);
		}
		
		mActivity = this;
		R = LCMResource.getInstance(mActivity);
		setContentView(R.getLayoutForId("dena_store_cn_real_name_authentication"));
		initView();
	}

	private void initView() {
		DenaStoreCnLog.d(TAG, "initView()");
		
		closeIv = (ImageView) findViewById(R.getId("dena_store_cn_real_name_back_iv"));
		closeIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result code tells the caller whether RealNameInfo marks the step as
				// skippable.
				if (RealNameInfo.getInstanse(mActivity).getRealNameCanSkip())
					setResult(Const.REAL_NAME_RESULT_CANCEL_AND_CAN_SKIP); //可以跳过
				else
					setResult(Const.REAL_NAME_RESULT_CANCEL_AND_NOT_SKIP);
				finish();
			}
		});
		
		submitBtn = (Button) findViewById(R.getId("dena_store_cn_real_name_confirm_btn"));
		submitBtn.setOnClickListener(new ConfirmClickListener());
		
		realNameLl = (LinearLayout) findViewById(R.getId("real_name_way_2_auth"));
		// Each form class is both an IRealNameView and a View, hence the cast before it is added
		// to the container.
		switch (realNameType) {
		case Const.REAL_NAME_TYPE_PHONE:// 只验证手机号
			iRealNameView = new RealNameMobileAuthView(this);
			realNameLl.addView((RealNameMobileAuthView)iRealNameView);
			break;
		case Const.REAL_NAME_TYPE_ID:// 只验证身份证
			iRealNameView = new RealNameIDAuthView(this);
			realNameLl.addView((RealNameIDAuthView)iRealNameView);
			break;
		case Const.REAL_NAME_TYPE_PHONE_AND_ID:// 既验证手机号又验证身份证
			iRealNameView = new RealNameMobileAndIDAuthView(this);
			realNameLl.addView((RealNameMobileAndIDAuthView)iRealNameView);
			break;
		default:
			break;
		}
		
	}	

	@Override
	protected void onDestroy() {
		DenaStoreCnLog.d(TAG, "onDestroy()");
		
		super.onDestroy();
		// Cleared so the static references do not keep views of a destroyed activity alive.
		submitBtn = null;
		iRealNameView = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DenaStoreCnLog.d(TAG, "onKeyDown Back");
			
			if (RealNameInfo.getInstanse(mActivity).getRealNameCanSkip())
				setResult(Const.REAL_NAME_RESULT_CANCEL_AND_CAN_SKIP); //可以跳过
			else
				setResult(Const.REAL_NAME_RESULT_CANCEL_AND_NOT_SKIP);
			finish();
			// Back is handled here, not by super.onKeyDown, so the cancel result is set before
			// finishing.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Re-checks the whole current form on every text change, not just the edited field.
	 */
	public static class TextWatcher implements android.text.TextWatcher{
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Uses the form that initView stored statically, so it only works while an activity
			// instance is alive.
			if (iRealNameView.checkNotEmpty())
				DenaStoreCnUtil.componentsEnable(true, submitBtn);
			else
				DenaStoreCnUtil.componentsEnable(false, submitBtn);
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	}
	
	private class ConfirmClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// Each form does its own validation and request inside doSubmit.
			iRealNameView.doSubmit();
			
		}
	}
}
