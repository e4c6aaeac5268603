// Stand-in for the QQ sign-in SDK (a sign-in service, not served here): the answer listener.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
