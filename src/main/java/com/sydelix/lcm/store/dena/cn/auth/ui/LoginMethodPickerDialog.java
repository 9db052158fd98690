/*
 * Shows a dialog of login buttons built from the login methods that AuthTask returns. The
 * constructor inflates the views and starts an async request. On success, refreshView shows the
 * dialog and adds one LoginButton per mapped method, four per row, with rows after the first
 * placed in a "more" area that a text toggle shows or hides. Buttons report to an internal
 * callback that forwards a token to the caller and dismisses, or re-enables the buttons on error.
 * Static methods act on one tracked dialog in comDialog, which showDialog creates.
 */
package com.sydelix.lcm.store.dena.cn.auth.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydelix.lcm.store.dena.cn.DenaAuth;
import com.sydelix.lcm.store.dena.cn.OnGetCredential;
import com.sydelix.lcm.store.dena.cn.auth.AuthTask;
import com.sydelix.lcm.store.dena.cn.auth.DLoginMethodBean;
import com.sydelix.lcm.store.dena.cn.auth.ui.impl.LoginTypeMapping;
import com.sydelix.lcm.store.dena.cn.utils.DStoreError;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

public class LoginMethodPickerDialog extends Dialog {
    private static final String TAG = LoginMethodPickerDialog.class.getSimpleName();
    private OnGetCredential mOnGetCredential;
    private OnGetCredential tempGetCredential;
    private boolean caceledOnTouchOutside = false;

    private View dialogView;
    private TextView moreLoginTv;
    private LinearLayout buttonLayout, moreLayout;
    private Activity mActivity;
    /**
     * The one dialog the static methods act on; showDialog replaces it.
     */
    private static LoginMethodPickerDialog comDialog;
    private static LCMResource R;
    private List<DLoginMethodBean> loginTypeList;
    private LoginTypeMapping loginTypeMapping;
    private int DIALOG_WIDTH, DIALOG_HEIGHT;


    public LoginMethodPickerDialog(Activity activity, OnGetCredential onGetCredential, int styleRes) {
        super(activity, styleRes);
        this.mActivity = activity;
        this.mOnGetCredential = onGetCredential;
        DIALOG_WIDTH = getContext().getResources().getDimensionPixelSize(R.getDimenId("account_login_dialog_width"));
        DIALOG_HEIGHT = getContext().getResources().getDimensionPixelSize(R.getDimenId("dena_store_cn_login_dialog_max_height"));

        DenaStoreCnLog.i(TAG, "width:" + DIALOG_WIDTH);
        setCanceledOnTouchOutside(caceledOnTouchOutside);
        // loginTypeList is still null during construction, so no buttons are drawn here; they
        // appear only when the init request succeeds.
        getInitParams();
        loginTypeMapping = new LoginTypeMapping();
    }

    /**
     * Width and height are set after the main constructor has already started the init request, so
     * they affect layout only if onCreate runs after this point.
     */
    public LoginMethodPickerDialog(Activity activity, OnGetCredential onGetCredential, int width, int height, int styleRes) {
        this(activity, onGetCredential, styleRes);
        this.DIALOG_WIDTH = width;
        this.DIALOG_HEIGHT = height;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DIALOG_WIDTH, DIALOG_HEIGHT);
        // The height given to the constructor is replaced by WRAP_CONTENT, so the content is only
        // as tall as its buttons.
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        this.setContentView(dialogView, params);
        // 设置window属性

        final View parent = (View) dialogView.getParent();
        final FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centers the content in its parent frame.
        frameLayoutParams.gravity = Gravity.CENTER;
        if (parent != null) {

            parent.setLayoutParams(frameLayoutParams);
        }
        // The view three levels above the content is given a transparent background, so only the
        // dialog's own layout shows; missing ancestors are skipped.
        final View superParent = (View) (parent == null ? null : parent
                .getParent());
        if (superParent != null) {
            final View superSuperParent = (View) superParent.getParent();
            if (superSuperParent != null) {
                superSuperParent.setBackgroundColor(0x00000000);
            }
        }
        // Created in onCreate, which the first show() runs. refreshView calls show() before making
        // buttons, so this callback exists before any button is given it.
        tempGetCredential = new OnGetCredential() {
            @Override
            public void onGetToken(String extension, String token) {
                mOnGetCredential.onGetToken(extension, token);
                LoginMethodPickerDialog.this.dismiss();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                DenaStoreCnLog.i(TAG, "errorCode:" + errorCode);
                DenaStoreCnLog.i(TAG, "errorMsg:" + errorMsg);

                // The error is not passed to the caller; the buttons are re-enabled so another
                // method can be tried.
                setButtonEnable(true);
            }

        };
        setClickListener();

    }


    private void getInitParams() {

        initView();
        if (loginTypeList != null && !loginTypeList.isEmpty()) {
            refreshView(loginTypeList);
        }
        // onSuccess stores the list and builds the buttons; onError reports GET_CREDENTIAL_ERROR
        // to the caller and closes the dialog if it is showing.
        AuthTask.getInstance(mActivity).getInitParams(mActivity, new AuthTask.OnGetInitParamsListener() {

            @Override
            public void onSuccess(List<DLoginMethodBean> loginTypeList) {
                LoginMethodPickerDialog.this.loginTypeList = loginTypeList;
                refreshView(loginTypeList);
            }

            @Override
            public void onError(DStoreError dStoreError) {
                mOnGetCredential.onError(DenaAuth.ErrorCode.GET_CREDENTIAL_ERROR, dStoreError.toString());
                if (LoginMethodPickerDialog.this.isShowing()) {
                    LoginMethodPickerDialog.this.dismiss();
                }
            }
        });
    }

    private void refreshView(List<DLoginMethodBean> loginTypeList) {
        DenaStoreCnLog.d(TAG, "refreshView:\n");
        // The dialog is shown even when the list is null or empty, with no buttons added.
        this.show();
        if (loginTypeList != null && !loginTypeList.isEmpty()) {
            // Sorts in place by DLoginMethodBean's natural order, which also reorders the list
            // held in loginTypeList.
            Collections.sort(loginTypeList);
            int count = loginTypeList.size();
            int buttonNum = 0;
            LinearLayout layout = buttonLayout;
            int marginLeft = R.getDimensionPixelSize("dena_store_cn_login_button_margin");
            for (int i = 0; i < count; i++) {
                DLoginMethodBean dLoginMethodBean = loginTypeList.get(i);
                String loginType = dLoginMethodBean.getLoginName();
                @SuppressWarnings("rawtypes")
                Class clazz = loginTypeMapping.get(dLoginMethodBean.getLoginName());
                if (clazz != null) {
                    // WeChat login is only offered when WeChat is installed
                    if (TextUtils.isEmpty(loginType) || !"wechat".equalsIgnoreCase(loginType) || DenaStoreCnUtil.checkWechatInstalled(mActivity)) {
                        try {
                            @SuppressWarnings("unchecked")
                            Constructor constructor = clazz.getConstructor(Activity.class);
                            LoginButton loginButton = (LoginButton) constructor.newInstance(mActivity);
                            loginButton.setOnGetCredential(tempGetCredential);
                            // Buttons 0 to 3 go into buttonLayout, and every fourth button after
                            // that starts a new row in moreLayout. With 6 buttons: 0 to 3 fill the
                            // first row, button 4 starts a row in moreLayout, and button 5 joins
                            // it.
                            if (buttonNum > 0 && (buttonNum % 4 == 0)) {
                                layout = new LinearLayout(mActivity);
                                LinearLayout.LayoutParams dynamicLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                int dynamicMarginTop = R.getDimensionPixelSize("dena_store_cn_login_button_layout_margin_top");
                                dynamicLayoutParams.topMargin = dynamicMarginTop;
                                layout.setOrientation(LinearLayout.HORIZONTAL);
                                moreLayout.addView(layout, dynamicLayoutParams);

                            }
                            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // The first button of each row gets no left margin.
                            if (buttonNum % 4 != 0) {
                                buttonParams.leftMargin = marginLeft;
                            }
                            DenaStoreCnLog.i(TAG, "buttonNum:" + buttonNum + "   index:" + (buttonNum % 4));
                            layout.addView(loginButton, buttonParams);
                            buttonNum++;

                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }

            // The toggle is visible only when some buttons spilled into moreLayout; INVISIBLE
            // keeps its space in the layout.
            if (buttonNum <= 4) {
                moreLoginTv.setVisibility(View.INVISIBLE);
            } else {
                moreLoginTv.setVisibility(View.VISIBLE);
            }

        }
    }


    private void initView() {
        DenaStoreCnLog.d(TAG, "initView:\n");
        // dialogView is inflated here and later passed to setContentView in onCreate.
        dialogView = R.getLayoutForView("dena_store_cn_auth_picker_layout");
        moreLoginTv = (TextView) dialogView
                .findViewById(R.getId("dena_store_cn_login_type_more"));
        buttonLayout = (LinearLayout) dialogView.findViewById(R.getId("dena_store_cn_login_layout"));
        moreLayout = (LinearLayout) dialogView.findViewById(R.getId("dena_store_cn_login_more_layout"));

    }

    private void setClickListener() {
        moreLoginTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isShown is false when moreLayout or any ancestor is not visible; each click
                // flips the state and swaps the toggle's label.
                if (moreLayout.isShown()) {
                    hideMoreLayout();
                } else {
                    showMoreLayout();
                }
            }
        });
    }

    private void showMoreLayout() {
        moreLayout.setVisibility(View.VISIBLE);
        moreLoginTv.setText(R.getString("dena_store_cn_auth_picker_text_hide_button"));
    }

    private void hideMoreLayout() {
        moreLayout.setVisibility(View.GONE);
        moreLoginTv.setText(R.getString("dena_store_cn_auth_picker_text_more_button"));
    }


    /**
     * These static helpers do nothing when no dialog exists. dissmiss and hideMore also do nothing
     * when the dialog is not showing.
     */
    public static boolean isShown() {
        boolean isShown = false;
        if (comDialog != null) {
            isShown = comDialog.isShowing();
        }
        DenaStoreCnLog.d(TAG, "isShowing: " + isShown);
        return isShown;
    }

    public static void dissmiss() {
        if (comDialog != null && comDialog.isShowing()) {
            comDialog.dismiss();
        }
    }

    public static void hideMore() {
        if (comDialog != null && comDialog.isShowing()) {
            comDialog.hideMoreLayout();
        }
    }

    /**
     * Closes any current dialog first, so a new call replaces the tracked one. R is assigned
     * before construction because the constructor reads dimensions through it.
     */
    public static void showDialog(Activity activity, OnGetCredential onGetCredential, boolean isCancelable) {
        DenaStoreCnLog.i(TAG, "showDialog");
        dissmiss();

        R = LCMResource.getInstance(activity);
        int styleRes = R.getStyle("Dena_Store_Cn_TransparentDialog");
        comDialog = new LoginMethodPickerDialog(activity, onGetCredential, styleRes);
        comDialog.setCancelable(isCancelable);
        comDialog.show();
    }


    /**
     * Acts on the last dialog made by showDialog, even if it is no longer showing.
     */
    public static void setEnable(boolean enable) {
        if (comDialog != null) {
            DenaStoreCnLog.i(TAG, "dialog:" + comDialog);
            comDialog.setButtonEnable(enable);
        }
    }


    public void setButtonEnable(boolean enable) {
        DenaStoreCnLog.i(TAG, "setButtonEnable:" + enable);
        DenaStoreCnLog.i(TAG, "dialog:" + this);
        DenaStoreCnLog.i(TAG, "button layout:" + buttonLayout);
        // Only direct children change: the buttons of the first row, then the buttons in each row
        // that refreshView added to moreLayout.
        setLayoutChildEnable(buttonLayout, enable);

        int moreLayoutChildCount = moreLayout.getChildCount();
        for (int i = 0; i < moreLayoutChildCount; i++) {
            LinearLayout view = (LinearLayout) moreLayout.getChildAt(i);
            setLayoutChildEnable(view, enable);
        }
    }

    private void setLayoutChildEnable(ViewGroup layout, boolean enable) {
        int count = layout.getChildCount();
        for (int index = 0; index < count; index++) {
            layout.getChildAt(index).setEnabled(enable);
        }
    }

}
