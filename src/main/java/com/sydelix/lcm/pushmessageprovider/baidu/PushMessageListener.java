/*
 * Callbacks through which the receiver hands device tokens and foreground push messages to the
 * host app.
 */
package com.sydelix.lcm.pushmessageprovider.baidu;

public interface PushMessageListener {
    void onDeviceTokenRefresh(String deviceToken);

    void onMessageReceived(String from, String message, String data);

    void onDeletedMessages();

    void onMessageSent(String msgId);

    void onSendError(String msgId, String error);
}
