package com.sydelix.lcm.customerserviceprovider.beans;

/**
 * One row of the manual chat: a time separator (isTime) or a message. adminId 0 is the user's own
 * message; status 0 sent, 1 sending, 2 failed (resend offered); timeStamp is in seconds.
 */
public class MessageBean {

    public interface OnResendClickedListener {
        void onResendClicked();
    }

    private final boolean time;
    private final long timeStamp;
    private final long adminId;
    private final String content;
    private int status;
    private OnResendClickedListener onResendClickedListener;

    public MessageBean(boolean time, long timeStamp, long adminId, String content, int status) {
        this.time = time;
        this.timeStamp = timeStamp;
        this.adminId = adminId;
        this.content = content;
        this.status = status;
    }

    public boolean isTime() {
        return time;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public long getAdminId() {
        return adminId;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public OnResendClickedListener getOnResendClickedListener() {
        return onResendClickedListener;
    }

    public void setOnResendClickedListener(OnResendClickedListener onResendClickedListener) {
        this.onResendClickedListener = onResendClickedListener;
    }
}
