/*
 * Stand-in for the login and payment SDK: only what this project calls, written from its calls.
 */
package com.quicksdk.notifier;

public interface InitNotifier {

    void onSuccess();

    void onFailed(String code, String msg);
}
