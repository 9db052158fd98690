/*
 * Confirmation dialog that shows name, ID-card and phone values before a real-name submission. The
 * constructors size the dialog and inflate its layout by resource name, before onCreate runs.
 * onCreate then installs that prebuilt root at the computed size. Callers fill rows with
 * setContent and reveal the two text-view buttons with setButton, which also stores the listeners
 * those views call.
 */
package com.sydelix.lcm.store.dena.cn.realname;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;

public class RealNameConfirmDialog extends AlertDialog{

	private static final String TAG = RealNameConfirmDialog.class.getSimpleName();
	
	/**
	 * 身份证 
	 */
	public final static int CONTENT_IDCARD = 1;
	/**
	 * 姓名
	 */
	public final static int CONTENT_NAME = 2;
	/**
	 * 手机号码
	 */
	public final static int CONTENT_PHONE = 3;
	
	/**
	 * Set in init. Height is always WRAP_CONTENT; width is 80% of a screen dimension.
	 */
	private int DIALOG_WIDTH;
	private int DIALOG_HEIGHT;
	
	
    private LinearLayout.LayoutParams params;
	private Context mContext;
	private LCMResource R;
	private LinearLayout rootLl;
	private DialogInterface.OnClickListener positiveClickListener;
	private DialogInterface.OnClickListener negativeClickListener;
	
	private LinearLayout nameLl;
	private LinearLayout phoneLl;
	private LinearLayout idcardLl;
	private TextView cancelTv;
	private TextView submitTv;
	private TextView titleTv;
	private TextView idcardContentTv;
	private TextView nameContentTv;
	private TextView phoneContentTv;

	public RealNameConfirmDialog(Context context) {
		super(context);
		
		mContext = context;
		// Must be ready before init, because init inflates the layout and finds views by resource
		// name.
		if(R ==null)
			R = LCMResource.getInstance(mContext);
		init();
	}

	public RealNameConfirmDialog(Context context, int theme) {
		super(context, theme);
		
		mContext = context;
		if(R ==null)
			R = LCMResource.getInstance(mContext);
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		params = new LinearLayout.LayoutParams(DIALOG_WIDTH, DIALOG_HEIGHT); //宽度为屏幕宽度的80%
		// Uses the root inflated during construction, so setContent and setButton calls made
		// before show() are already reflected.
		setContentView(rootLl, params);
	}

	/**
	 * Replaces AlertDialog's built-in buttons with the layout's own text views. A null listener
	 * leaves the button untouched, and empty text keeps the layout's label.
	 */
	@Override
	public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
		switch (whichButton) {
		case DialogInterface.BUTTON_NEGATIVE://取消
			if (listener != null) {
				setComponentsVisibility(View.VISIBLE, cancelTv);
				if (!TextUtils.isEmpty(text))
					cancelTv.setText(text);
				negativeClickListener = listener;
			}
			break;
		case DialogInterface.BUTTON_POSITIVE://提交
			if (listener != null) {
				setComponentsVisibility(View.VISIBLE, submitTv);
				// Re-enabled because a submit tap disables the view; a new setButton call allows
				// one more submission.
				submitTv.setEnabled(true);
				if (!TextUtils.isEmpty(text))
					submitTv.setText(text);
				positiveClickListener = listener;
			}
			break;
		default:
			DenaStoreCnLog.e(TAG, "invalid button id, please check.");
			break;
		}
	}
	
	public void setContent(int which, String content) {
		switch (which) {
		case CONTENT_IDCARD:
			// Null views mean the layout or id lookup failed; the call logs and changes nothing.
			if (idcardLl == null || idcardContentTv == null) {
				DenaStoreCnLog.e(TAG, "View [idcardContentTv] not initialized.");
				break;
			}
			setComponentsVisibility(View.VISIBLE, idcardLl);
			idcardContentTv.setText(content);
			break;
		case CONTENT_NAME:
			if (nameLl == null || nameContentTv == null) {
				DenaStoreCnLog.e(TAG, "View [nameContentTv] not initialized.");
				break;
			}
			setComponentsVisibility(View.VISIBLE, nameLl);
			nameContentTv.setText(content);
			break;
		case CONTENT_PHONE:
			if (phoneLl == null || phoneContentTv == null) {
				DenaStoreCnLog.e(TAG, "View [phoneContentTv] not initialized.");
				break;
			}
			setComponentsVisibility(View.VISIBLE, phoneLl);
			phoneContentTv.setText(content);
			break;
		default:
			DenaStoreCnLog.e(TAG, "Unknown View. which= " + which);
			break;
		}
	}
	
	private void init() {
		// In landscape the height is used, so the dialog keeps one width in both orientations: a
		// 1080-pixel side gives (int)(1080 * 0.8) = 864 pixels.
		int orientation = DenaStoreCnUtil.getDeviceOrientation(mContext);
		int deviceWidth = DenaStoreCnUtil.getDeviceWidth(mContext);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			deviceWidth = DenaStoreCnUtil.getDeviceHeight(mContext);
		DIALOG_WIDTH = (int) (deviceWidth * 0.8);
		DIALOG_HEIGHT = LinearLayout.LayoutParams.WRAP_CONTENT;
		// Only the two text views or a dismiss call can close the dialog, not a touch outside it.
		this.setCanceledOnTouchOutside(false);
		
		initView();
	}
	
	private void initView() {
		// If the layout cannot be found, every view field stays null; setContent then only logs,
		// and onCreate gets a null root.
		rootLl = (LinearLayout) R.getLayoutForView("dena_store_cn_realname_confirm_dialog");
		if (rootLl != null) {
			
			idcardLl = (LinearLayout) rootLl.findViewById(R.getId("id_dena_store_cn_realname_confirm_dialog_idcard_Ll"));
			nameLl = (LinearLayout) rootLl.findViewById(R.getId("id_dena_store_cn_realname_confirm_dialog_name_Ll"));
			phoneLl = (LinearLayout) rootLl.findViewById(R.getId("id_dena_store_cn_realname_confirm_dialog_phone_Ll"));
			
			titleTv = (TextView) rootLl.findViewById(R.getId("id_dena_store_cn_realname_confirm_dialog_title_tv"));
			idcardContentTv = (TextView) rootLl.findViewById(R.getId("id_dena_store_cn_realname_confirm_dialog_idcard_content_tv"));
			nameContentTv = (TextView) rootLl.findViewById(R.getId("id_dena_store_cn_realname_confirm_dialog_name_content_tv"));
			phoneContentTv = (TextView) rootLl.findViewById(R.getId("id_dena_store_cn_realname_confirm_dialog_phone_content_tv"));
			
			submitTv = (TextView) rootLl.findViewById(R.getId("id_dena_store_cn_real_name_confirm_dialog_submit_tv"));
			cancelTv = (TextView) rootLl.findViewById(R.getId("id_dena_store_cn_real_name_confirm_dialog_cancel_tv"));
			
			submitTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// One request per showing: setButton enables it again for the next one.
					v.setEnabled(false);
					if (positiveClickListener != null)
						positiveClickListener.onClick(RealNameConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			});
			
			cancelTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancel does not dismiss by itself; the stored listener decides, and without
					// one the tap does nothing.
					if (negativeClickListener != null)
						negativeClickListener.onClick(RealNameConfirmDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			
		} else {
			DenaStoreCnLog.e(TAG, "Can not get layout [dena_store_cn_realname_confirm_dialog.xml]");
		}
	}
	
	/**
	 * 设置View是否可见
	 */
	private void setComponentsVisibility(int visibility, View...views) {
		// Each view passed must be non-null; only a null array is skipped.
		if (views != null)
			for (View v : views) {
				v.setVisibility(visibility);
			}
	}
}
