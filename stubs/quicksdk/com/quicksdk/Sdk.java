/* Stand-in for QuickSDK (login/pay service, not served by any registry): only what this app calls. */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

/** Starts the SDK, accepts the activity's lifecycle and exits the game. */
public class Sdk {
    static final String TAG = "QuickSDK";
    private static final Sdk INSTANCE = new Sdk();

    public static Sdk getInstance() {
        return INSTANCE;
    }

    /** Succeeds when the product's code and key are given. */
    public void init(Activity activity, String productCode, String productKey) {
        QuickSDK sdk = QuickSDK.getInstance();
        Log.i(TAG, "init productCode=" + productCode + " debug=" + sdk.debugMode);
        if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)) {
            sdk.initNotifier.onFailed("-1", "product code or key missing");
        } else {
            sdk.initNotifier.onSuccess();
        }
    }

    public void exit(Activity activity) {
        Log.i(TAG, "exit");
        QuickSDK.getInstance().exitNotifier.onSuccess();
    }

    /**
     * In this stub every lifecycle hook below only logs its name, whereas the real SDK passes
     * these calls on to the channel code it wraps.
     */
    private void lifecycle(String name) {
        Log.i(TAG, "lifecycle " + name);
    }

    public void onCreate(Activity activity) {
        lifecycle("onCreate");
    }

    public void onStart(Activity activity) {
        lifecycle("onStart");
    }

    public void onRestart(Activity activity) {
        lifecycle("onRestart");
    }

    public void onResume(Activity activity) {
        lifecycle("onResume");
    }

    public void onPause(Activity activity) {
        lifecycle("onPause");
    }

    public void onStop(Activity activity) {
        lifecycle("onStop");
    }

    public void onDestroy(Activity activity) {
        lifecycle("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        lifecycle("onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lifecycle("onActivityResult");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        lifecycle("onConfigurationChanged");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        lifecycle("onWindowFocusChanged");
    }
}
