/*
 * Stand-in for the login and payment SDK: only what this project calls, written from its calls.
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {

    void onSuccess(UserInfo info);

    void onFailed(String code, String msg);

    void onCancel();
}
