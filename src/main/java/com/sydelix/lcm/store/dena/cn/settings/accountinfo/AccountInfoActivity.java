/*
 * Shows the signed-in user's account screen. It fetches the account info as JSON over HTTP, then
 * fills in the nickname, user id and safety level, and builds a grid of action buttons from the
 * server's item list or from a fixed fallback set. Grid taps open the password, phone, email and
 * real-name screens, or confirm a logout through the activity and listener stored beforehand by
 * the static setOnLogoutListener. The nickname is edited in place and posted back to the server on
 * Enter or on a tap on the root view. Results from the child screens update the held UserInfo and
 * refresh the grid adapter, and a successful real-name result reloads the whole screen.
 */
package com.sydelix.lcm.store.dena.cn.settings.accountinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.store.dena.cn.DenaAuth;
import com.sydelix.lcm.store.dena.cn.DenaStoreNetUtils;
import com.sydelix.lcm.store.dena.cn.OnLogoutListener;
import com.sydelix.lcm.store.dena.cn.realname.RealNameAuthenticationActivity;
import com.sydelix.lcm.store.dena.cn.settings.SettingsApiConst;
import com.sydelix.lcm.store.dena.cn.settings.UserInfo;
import com.sydelix.lcm.store.dena.cn.settings.bindemail.BindEmailActivity;
import com.sydelix.lcm.store.dena.cn.settings.bindemail.ModifyEmailActivity;
import com.sydelix.lcm.store.dena.cn.settings.bindmobile.BindMobileActivity;
import com.sydelix.lcm.store.dena.cn.settings.bindmobile.ModifyMobileActivity;
import com.sydelix.lcm.store.dena.cn.settings.realname.RealNameInfoDisplayAcitivity;
import com.sydelix.lcm.store.dena.cn.settings.setpassword.ModifyPasswordActivity;
import com.sydelix.lcm.store.dena.cn.settings.setpassword.SetPasswordActivity;
import com.sydelix.lcm.store.dena.cn.utils.Const;
import com.sydelix.lcm.store.dena.cn.utils.DStoreError;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;
import com.sydelix.lcm.store.dena.cn.utils.VolleyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoActivity extends Activity {
    private static final String TAG = AccountInfoActivity.class.getSimpleName();
    /**
     * Request code for the real-name authentication screen. onActivityResult treats only this code
     * specially; codes 1 to 4, used for the password, phone and email screens, share the generic
     * path.
     */
    private static final int REAL_NAME_REQUEST_CODE = 600;
    /**
     * The view fields, mUserInfo and adapter stay null until initView runs on a non-null account
     * response, so code outside initView that touches them depends on that load having finished.
     */
    private TextView accountUidTv;
    private GridView funcGv;
    private UserInfo mUserInfo;
    /**
     * Error code that the nickname update maps to the sensitive-words message; any other failure
     * code gets the generic failure message.
     */
    private static int SENSITIVE_WORDS_ERROR = 406;
    private TextView accountSLvTv;
    private EditText nickNameEt;
    private ImageView closeIv, safetyLvIv;
    /**
     * Looks up layouts, ids, strings and colors by resource name at run time, and is used in place
     * of a generated R class throughout.
     */
    private LCMResource R;
    private LinearLayout accountInfoLl;
    /**
     * Set true when the server sent no items and the four fixed buttons were used instead.
     */
    private boolean isBaseBtn;
    private FunGridViewAdapter adapter;
    private AccountInfoActivity mActivity;
    /**
     * One map per grid button, with keys id, icon, priority, comment and buttonName; fallback
     * entries carry only id.
     */
    List<Map<String, Object>> btnLst;
    /**
     * Real-name state is kept apart from mUserInfo so it can be copied back onto a UserInfo
     * returned by a child screen.
     */
    private boolean hasRealName;
    private int realNameType;
    /**
     * Raw itemList array from the last account response; null when the key is absent.
     */
    private JSONArray itemListJsonArr;
    private String realNameCredential;
    /**
     * Static so that setOnLogoutListener can set them before any instance of this activity exists;
     * they are read only when the user confirms a logout.
     */
    private static OnLogoutListener onLogoutListener;
    private static Activity dStoreActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;
        // R must be set before any layout or view lookup below.
        R = LCMResource.getInstance(mActivity);
        setContentView(R.getLayoutForId("dena_store_cn_settings_account_info"));
        closeIv = (ImageView) findViewById(R.getId("account_info_close"));
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The rest of the screen is built only when the asynchronous load returns; until then only
        // the close button works.
        loadAccountInfo();
    }

    private void loadAccountInfo() {
        // A failed load runs the empty onError, so the screen keeps only its static layout and
        // close button.
        getAccountInfoStr(mActivity, new onGetAccountInfo() {
            @Override
            public void onSuccess(JSONObject response) {
                initView(response);
            }

            @Override
            public void onError(DStoreError dError) {
            }
        });
    }

    private void initView(JSONObject accInfoJson) {

        // A null response skips all setup and only shows a toast, which leaves adapter null;
        // onActivityResult then closes the screen.
        if (accInfoJson != null) {
            funcGv = (GridView) findViewById(R.getId("account_fun_gridview"));
            nickNameEt = (EditText) findViewById(R.getId("account_info_nickname"));
            accountUidTv = (TextView) findViewById(R.getId("account_info_uid"));
            accountSLvTv = (TextView) findViewById(R.getId("account_info_safety_level_txt"));
            safetyLvIv = (ImageView) findViewById(R.getId("account_info_safety_level_image"));

            accountInfoLl = (LinearLayout) findViewById(R.getId("account_info_rootview"));
            // Tapping anywhere on the root view submits the nickname, but only while the field is
            // focusable. The nickname tap turns that on, and a successful update turns it off.
            accountInfoLl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DenaStoreCnLog.d(TAG, "accountInfoLl >> onClick");
                    if (nickNameEt.isFocusable()) {
                        modifyNickNameAndValidate(v);
                    }
                }
            });

            String nickName;
            // A missing or empty nickName falls back to a prompt string, which then becomes both
            // the field text and the nickname stored in UserInfo.
            if (accInfoJson.has("nickName") && !"".equals(accInfoJson.optString("nickName"))) {
                nickName = accInfoJson.optString("nickName");
            } else {
                nickName = R.getString("settings_account_set_nickname");
            }
            // optInt and optLong return 0 for absent keys, so a response without levelType shows
            // the default safety text.
            int levelType = accInfoJson.optInt("levelType");
            String email = accInfoJson.optString("email");
            String phoneNo = accInfoJson.optString("phoneNo");
            long accountUid = accInfoJson.optLong("userId");
            int level = accInfoJson.optInt("level");
            realNameType = accInfoJson.optInt("realNameType");
            // Only the value 1 counts as having real-name data; 0, absence or any other number
            // counts as not having it.
            hasRealName = accInfoJson.optInt("hasRealName") == 1;
            realNameCredential = accInfoJson.optString("realNameCredential", "");
            itemListJsonArr = accInfoJson.optJSONArray("itemList");

            mUserInfo = new UserInfo(accountUid, nickName, phoneNo, email, level, levelType, hasRealName, realNameType, realNameCredential);

            nickNameEt.setText(mUserInfo.getNickname());

            // Tapping the field makes it editable, focuses it and raises the keyboard. The key
            // listener is attached again on each tap, replacing the previous one.
            nickNameEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String inputStr = nickNameEt.getText().toString();

                    nickNameEt.setFocusable(true);
                    nickNameEt.setFocusableInTouchMode(true);
                    nickNameEt.requestFocus();

                    showSoftInput(nickNameEt);

                    nickNameEt.setOnKeyListener(new View.OnKeyListener() {

                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                // Enter sends both a down and an up event; only the up submits.
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    modifyNickNameAndValidate(v);
                                }
                                // Both Enter events are consumed so the field itself never acts on
                                // Enter.
                                return true;
                            }
                            // Other keys return false so the field still receives ordinary typing.
                            return false;
                        }
                    });

                }
            });
            accountUidTv.setText(String.valueOf(mUserInfo.getUserId()));

            safetyLvIv.setVisibility(View.VISIBLE);

            // The level type is set as the drawable's level, so a level-aware drawable shows the
            // matching image; the text and its color come from initLevelType.
            safetyLvIv.getDrawable().setLevel(mUserInfo.getLevelType());
            initLevelType(mUserInfo.getLevelType());

            // initFuncList needs mUserInfo, built above, because it passes it to the adapter.
            initFuncList();

            funcGv.setOnItemClickListener(new GridView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Each grid item is one of the maps from btnLst, and its id string picks the
                    // action below. Ids outside the five handled ones do nothing.
                    HashMap<String, Object> selectedItem = (HashMap<String, Object>) parent.getItemAtPosition(position);
                    DenaStoreCnLog.d(TAG, "selectItem: " + selectedItem.toString());
                    Intent i = new Intent();
                    String key = selectedItem.get("id").toString();
                    Bundle bundle = new Bundle();
                    switch (key) {
                        case "password":

                            // 如果密码为空则调用SetPasswordActivity
                            if ((mUserInfo.getLevel() & 1) == 0) {
                                i.setClass(AccountInfoActivity.this, SetPasswordActivity.class);
                                startActivityForResult(i, 1);
                            } else {
                                i.setClass(AccountInfoActivity.this, ModifyPasswordActivity.class);
                                startActivityForResult(i, 2);
                            }
                            break;
                        case "phone":
                            // 如果密码为空则调用SetPasswordActivity
                            if ((mUserInfo.getLevel() & 1) == 0) {
                                i.setClass(AccountInfoActivity.this, SetPasswordActivity.class);
                                startActivityForResult(i, 1);
                                DenaStoreCnUtil.showLongToast(AccountInfoActivity.this, R.getString("settings_account_setpassword_first"));

                            } else {
                                // The current number travels as the phoneNumber extra. A non-empty
                                // number opens the modify screen; an empty or null one opens the
                                // bind screen. Both use request code 3.
                                bundle.putString("phoneNumber", mUserInfo.getPhoneNo());
                                i.putExtras(bundle);
                                if (!"".equals(mUserInfo.getPhoneNo()) && mUserInfo.getPhoneNo() != null)
                                    i.setClass(AccountInfoActivity.this, ModifyMobileActivity.class);
                                else
                                    i.setClass(AccountInfoActivity.this, BindMobileActivity.class);
                                startActivityForResult(i, 3);
                            }
                            break;
                        case "email":
                            // 如果密码为空则调用SetPasswordActivity
                            if ((mUserInfo.getLevel() & 1) == 0) {
                                i.setClass(AccountInfoActivity.this, SetPasswordActivity.class);
                                startActivityForResult(i, 1);
                                DenaStoreCnUtil.showLongToast(AccountInfoActivity.this, R.getString("settings_account_setpassword_first"));

                            } else {
                                // Makes the same choice as the phone button, but keyed on the
                                // email and using request code 4.
                                bundle.putString("email", mUserInfo.getEmail());
                                i.putExtras(bundle);
                                if (!"".equals(mUserInfo.getEmail()) && mUserInfo.getEmail() != null)
                                    i.setClass(AccountInfoActivity.this, ModifyEmailActivity.class);
                                else
                                    i.setClass(AccountInfoActivity.this, BindEmailActivity.class);
                                startActivityForResult(i, 4);
                            }
                            break;
                        case "logout":

                            // Back and outside taps cannot dismiss the dialog. The positive button
                            // logs out with the statically stored activity and listener and then
                            // closes this screen; the negative button only closes the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(AccountInfoActivity.this);
                            builder.setMessage(R.getString("settings_account_logout_warning"))
                                    .setCancelable(false)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            //请求注销
                                            DenaAuth.logout(dStoreActivity, onLogoutListener);
                                            finish();
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();

                            break;
                        case "realname": {
                            // With real-name data present, the display screen starts without
                            // waiting for a result and receives the type, flag and credential.
                            // Otherwise the authentication screen gets only the type and reports
                            // back under REAL_NAME_REQUEST_CODE.
                            if (mUserInfo.getHasRealName()) {
                                DenaStoreCnLog.i(TAG, "showRealNameInfo");
                                Intent intent = new Intent(mActivity, RealNameInfoDisplayAcitivity.class);
                                Bundle realNameBundle = new Bundle();
                                realNameBundle.putInt("realNameType", mUserInfo.getRealNameType());
                                realNameBundle.putBoolean("hasRealName", mUserInfo.getHasRealName());
                                realNameBundle.putString("realNameCredential", mUserInfo.getRealNameCredential());
                                intent.putExtras(realNameBundle);
                                mActivity.startActivity(intent);
                            } else {
                                DenaStoreCnLog.i(TAG, "doRealNameAuth");
                                Intent intent = new Intent(mActivity, RealNameAuthenticationActivity.class);
                                Bundle realNameBundle = new Bundle();
                                realNameBundle.putInt("realNameType", mUserInfo.getRealNameType());
                                intent.putExtras(realNameBundle);
                                mActivity.startActivityForResult(intent, REAL_NAME_REQUEST_CODE);
                            }
                            break;
                        }
                    }
                }

            });

        } else {
            DenaStoreCnLog.e(TAG, "get account info null.");
            DenaStoreCnUtil.showLongToast(this, R.getString("settings_get_account_info_null"));
        }

    }

    /**
     * Called from the Enter key and from the root-view tap. Empty text only shows a warning and
     * keeps the keyboard up; otherwise the keyboard is hidden using v's window token and the new
     * nickname is posted. The field stays editable until the server replies.
     */
    public void modifyNickNameAndValidate(View v) {
        String nickNameTxt = nickNameEt.getText().toString();
        DenaStoreCnLog.d(TAG, "nickNameEdit: " + nickNameTxt);
        if(nickNameTxt.length() == 0){
            DenaStoreCnUtil.showLongToast(this, R.getString("settings_account_nickname_length_null_warning"));
        } else {
            hideSoftInput(v);
            modifyNickName(mActivity, nickNameTxt);
        }
    }

    /**
     * Hides the keyboard only while an input method is active. It uses the application window
     * token of the passed view, so any view in this window works.
     */
    public void hideSoftInput(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            //隐藏键盘
            inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * The view should already have focus, which the nickname click handler requests just before
     * calling this.
     */
    public void showSoftInput(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //显示键盘方法:
        inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Level types 1 to 4 map to text and color resources numbered 0 to 3; for example, type 3 uses
     * the _type_2 text with _color_2. Any other value, including 0 for a missing key, shows the
     * type_4 text with no colored part.
     */
    public void initLevelType(int lvType) {

        switch (lvType) {
            case 1:
                setLvTxtAndColor("settings_account_info_safety_level_txt_color_0", "settings_account_info_safety_level_type_0");
                break;

            case 2:
                setLvTxtAndColor("settings_account_info_safety_level_txt_color_1", "settings_account_info_safety_level_type_1");
                break;
            case 3:
                setLvTxtAndColor("settings_account_info_safety_level_txt_color_2", "settings_account_info_safety_level_type_2");
                break;
            case 4:
                setLvTxtAndColor("settings_account_info_safety_level_txt_color_3", "settings_account_info_safety_level_type_3");
                break;
            default:
                accountSLvTv.setText(R.getString("settings_account_info_safety_level_type_4"));
                break;
        }

    }

    /**
     * Colors only the part after the first colon. For a string "Level:High", indexOf gives 5, so
     * the span covers indexes 6 to 10 and colors "High". Without a colon indexOf gives -1, the
     * start becomes 0, and the whole text is colored.
     */
    public void setLvTxtAndColor(String colorResStr, String textResStr) {
        String lvStr = R.getString(textResStr);
        DenaStoreCnLog.d(TAG, "lvStr: " + lvStr);
        int lvStrLen = lvStr.length();
        int lvTxtIndex = lvStr.indexOf(":") + 1;
        SpannableStringBuilder style = new SpannableStringBuilder(lvStr);
        style.setSpan(new ForegroundColorSpan(R.getColorRes(colorResStr)), lvTxtIndex, lvStrLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        accountSLvTv.setText(style);
    }

    public void initFuncList() {
        // btnLst is rebuilt from scratch on each call, so a reload after real-name success
        // replaces the grid rather than appending to it.
        btnLst = new ArrayList<>();
        isBaseBtn = false;

        if (null != itemListJsonArr && itemListJsonArr.length() > 0) {

            for (int i = 0; i < itemListJsonArr.length(); i++) {
                try {
                    // An element that is not a JSON object throws and is skipped after the stack
                    // trace, so the grid can have fewer buttons than the array has elements.
                    JSONObject jsonObj = itemListJsonArr.getJSONObject(i);
                    Map<String, Object> map = new HashMap<>();
                    String id = jsonObj.optString("id", "");
                    map.put("id", id);
                    map.put("icon", jsonObj.optString("iconUrl", ""));
                    // optInt gives 0 for a missing priority, which sorts that button ahead of any
                    // with a positive priority.
                    map.put("priority", jsonObj.optInt("priority"));
                    map.put("comment", jsonObj.optString("comment", ""));
                    map.put("buttonName", jsonObj.optString("name", ""));

                    btnLst.add(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Sorts ascending by priority, so items with priorities 3, 1, 2 end in the order 1, 2,
            // 3. Collections.sort is stable, so equal priorities keep the server's order.
            Collections.sort(btnLst, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                    return (int) lhs.get("priority") - (int) rhs.get("priority");
                }
            });

        } else {
            // An absent or empty itemList falls back to the four fixed buttons.
            isBaseBtn = true;
            initBaseFunc();
        }
        // A new adapter is created on each call, taking the button maps and the current UserInfo.
        adapter = new FunGridViewAdapter(this, btnLst, mUserInfo);
        funcGv.setAdapter(adapter);

    }


    /**
     * Appends the password, phone, email and logout entries in that order. They carry only an id
     * and are not sorted.
     */
    public void initBaseFunc() {
        // base btns, id only

        Map<String, Object> passwordFuncMap = new HashMap<>();
        passwordFuncMap.put("id", "password");
        btnLst.add(passwordFuncMap);

        Map<String, Object> phoneFuncMap = new HashMap<>();
        phoneFuncMap.put("id", "phone");
        btnLst.add(phoneFuncMap);

        Map<String, Object> emailFuncMap = new HashMap<>();
        emailFuncMap.put("id", "email");
        btnLst.add(emailFuncMap);

        Map<String, Object> logoutFuncMap = new HashMap<>();
        logoutFuncMap.put("id", "logout");
        btnLst.add(logoutFuncMap);

    }

    /**
     * Sends a GET with no body to the account-info URL. It hands the JSON reply to onSuccess, or a
     * DStoreError wrapping the Volley error to onError. An empty URL sends nothing, and neither
     * callback runs.
     */
    private void getAccountInfoStr(Activity activity, final onGetAccountInfo onGetAccountInfo) {
        String getAccountInfoApi = SettingsApiConst.getAccountInfoApi(activity);
        DenaStoreCnLog.i(TAG, "get accountInfo request/url=" + getAccountInfoApi);

        if (!"".equals(getAccountInfoApi)) {
            // Request
            LCMJsonObjectRequest request =
                    new LCMJsonObjectRequest(Request.Method.GET, getAccountInfoApi, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    DenaStoreCnLog.i(TAG, "get accountInfo success. response=" + response);
                                    onGetAccountInfo.onSuccess(response);

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    DenaStoreCnLog.e(TAG, "get accountInfo error", error);
                                    onGetAccountInfo.onError(new DStoreError(error, DStoreError.DErrorType.SETTINGS_SET_PWD_ERROR));

                                }
                            });
            VolleyManager.getInstance(mActivity).onRunHttp(request);

        }


    }

    /**
     * Posts {"nickName": nickNameStr}. Success writes the text back and turns off focusability,
     * which ends editing and stops root-view taps from resubmitting. Offline, only a no-network
     * toast shows and the field stays editable. A 406 code shows the sensitive-words warning and
     * keeps the field editable for another try; any other failure shows a generic warning and ends
     * editing. An empty URL sends nothing.
     */
    private void modifyNickName(Activity activity, final String nickNameStr) {
        String modifyNickNameApi = SettingsApiConst.modifyNickNameApi(activity);
        DenaStoreCnLog.i(TAG, "modify account nickname request/url=" + modifyNickNameApi);

        JSONObject jsonObject = new JSONObject();

        try {
        jsonObject.put("nickName", nickNameStr);

            if (!"".equals(modifyNickNameApi)) {
                // Request
                LCMJsonObjectRequest request =
                        new LCMJsonObjectRequest(Request.Method.POST, modifyNickNameApi, jsonObject,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        DenaStoreCnLog.i(TAG, "modify nickname success. response=" + response);
                                        nickNameEt.setText(nickNameStr);
                                        nickNameEt.setFocusable(false);

                                        DenaStoreCnUtil.showShortToast(mActivity, R.getString("settings_account_nickname_modify_success")
                                        );
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        DenaStoreCnLog.e(TAG, "modify nickname error", error);
                                        // Connectivity is checked first, so an offline failure
                                        // never reaches the error-code check.
                                        if (!DenaStoreNetUtils.isOnline(mActivity)) {
                                            DenaStoreCnUtil.showShortToast(mActivity, R.getString("dena_store_cn_common_error_no_net"));
                                        } else {
                                            DStoreError dError = new DStoreError(error, DStoreError.DErrorType.SENSITIVE_WORDS_ERROR);
                                            if (dError.getErrorCode() == SENSITIVE_WORDS_ERROR) {
                                                DenaStoreCnUtil.showLongToast(mActivity, R.getString("settings_account_nickname_sensitive_words"));
                                            } else {
                                                DenaStoreCnUtil.showLongToast(mActivity, R.getString("settings_account_nickname_modify_fail_warning")
                                                );
                                                nickNameEt.setFocusable(false);
                                            }
                                        }
                                    }
                                });
                VolleyManager.getInstance(mActivity).onRunHttp(request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DenaStoreCnLog.d(TAG, "requestCode:" + requestCode);
        DenaStoreCnLog.d(TAG, "resultCode:" + resultCode);
        // Only result code 6001 from the real-name screen updates the real-name state. Any other
        // result leaves it unchanged. The result holds the submit reply, not the credential, so
        // the account info (with the credential) is loaded again.
        if (requestCode == REAL_NAME_REQUEST_CODE) {
            if (resultCode == Const.REAL_NAME_RESULT_SUCCESS) {
                hasRealName = true;
                // The local flag updates the current grid right away through the adapter refresh
                // below; the reload later rebuilds the screen from the server reply.
                mUserInfo.setHasRealName(hasRealName);
                loadAccountInfo();
            }
        } else {
            // Request codes 1 to 4, from the password, phone and email screens, are handled alike:
            // a RESULT_OK with data replaces mUserInfo with the UserInfo the child returned under
            // "userInfo".
            if (resultCode == Activity.RESULT_OK) {
            /* 从Intent中取出数据 */
                if (data != null) {
                    UserInfo userInfo = (UserInfo) data.getExtras().getSerializable("userInfo");
                    DenaStoreCnLog.d(TAG, "userInfo:" + userInfo.toString());
                    mUserInfo = userInfo;
                    // The real-name values are copied from this activity's fields onto the
                    // returned object, so the grid keeps the real-name state known here.
                    mUserInfo.setHasRealName(hasRealName);
                    mUserInfo.setRealNameType(realNameType);
                    mUserInfo.setRealNameCredential(realNameCredential);
                    // Only the safety text and image are refreshed; the nickname field and user id
                    // text stay as they are.
                    initLevelType(mUserInfo.getLevelType());
                    safetyLvIv.getDrawable().setLevel(mUserInfo.getLevelType());
                }
            }
        }

        // adapter is null only when initView never ran, for example after a null account response,
        // so any returning child result then closes this screen.
        if (null != adapter) {
            adapter.setData(mUserInfo);
            adapter.notifyDataSetChanged();
        } else {
            finish();
        }
    }

    /**
     * Stores the activity and listener in static fields read by the logout confirmation. They
     * persist across instances until set again.
     */
    public static void setOnLogoutListener(Activity activity, String domain, OnLogoutListener logoutListener) {
        DenaStoreCnLog.d(TAG, "AccountInfoActivity: >> " + activity);
        onLogoutListener = logoutListener;
        dStoreActivity = activity;
    }

    /**
     * Callback pair for the account-info load: onSuccess gets the parsed JSON reply, and onError
     * gets the wrapped Volley failure.
     */
    public interface onGetAccountInfo {
        void onSuccess(JSONObject response);

        void onError(DStoreError dError);

    }

}
