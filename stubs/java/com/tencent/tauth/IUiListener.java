/*
 * Stand-in for the QQ open SDK's listener (com.tencent.tauth; the vendor's SDK is served by no
 * registry): the outcome of a QQ request.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
