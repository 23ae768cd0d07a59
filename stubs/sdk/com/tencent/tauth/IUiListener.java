package com.tencent.tauth;

/** Stand-in for the Tencent QQ SDK's IUiListener (not served here): told how a QQ request ended. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
