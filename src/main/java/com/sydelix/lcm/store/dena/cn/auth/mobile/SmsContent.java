/*
 * Observes the SMS content provider and, on each change, reads the body of the newest inbox
 * message. It takes the first match of the verification-code pattern and passes it to both the
 * mobile-login and forgot-password dialogs. Nothing is delivered until register is called, and
 * unRegister stops it; both go through the same activity's content resolver.
 */
package com.sydelix.lcm.store.dena.cn.auth.mobile;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.sydelix.lcm.store.dena.cn.auth.forgotpassword.ForgotPasswordDialog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnLog;
import com.sydelix.lcm.store.dena.cn.utils.DenaStoreCnUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS inbox (needs READ_SMS) and puts the verification code of the newest message
 * into the open code fields.
 */
public class SmsContent extends ContentObserver {
    private static final String TAG = SmsContent.class.getSimpleName();
    private static final Uri SMS_URI = Uri.parse("content://sms/");
    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

    private Activity mActivity;

    public SmsContent(Handler handler, Activity activity) {
        super(handler);
        this.mActivity = activity;
    }

    public void register() {
        mActivity.getContentResolver().registerContentObserver(SMS_URI, true, this);
    }

    public void unRegister() {
        mActivity.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        String body = null;
        Cursor cursor = null;
        try {
            // Sorting by date descending puts the newest message in the first row; only the body
            // column is fetched.
            cursor = mActivity.getContentResolver().query(SMS_INBOX_URI, new String[]{"body"}, null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                body = cursor.getString(0);
            }
        } catch (Exception e) {
            // A failed query, such as one refused for lack of permission, is logged and then
            // treated like having no message.
            DenaStoreCnLog.e(TAG, "read sms error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // No row or a failed query leaves body null, so neither dialog is touched.
        if (body == null) {
            return;
        }
        Matcher matcher = Pattern.compile(DenaStoreCnUtil.REGEX_VERIFY_CODE).matcher(body);
        // find takes the first match anywhere in the body, not a whole-body match, and both
        // dialogs get the same group.
        if (matcher.find()) {
            // onChange runs on the handler's (UI) thread.
            MobileLoginDialog.setCode(matcher.group());
            ForgotPasswordDialog.setCode(matcher.group());
        }
    }
}
