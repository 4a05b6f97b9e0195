// Stand-in for the QQ open SDK's UI listener (com.tencent.tauth.IUiListener; com.tencent.tauth:qqopensdk is not on Maven Central).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
