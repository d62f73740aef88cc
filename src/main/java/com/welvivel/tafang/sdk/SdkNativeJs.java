package com.welvivel.tafang.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.welvivel.tafang.MainActivity;

/**
 * The base of a login/pay SDK's bridge: MyJavaScriptInterface hands it the page's SDK calls and
 * MainActivity its lifecycle; results go back to the page through toClientData.
 */
public abstract class SdkNativeJs {
    private static final String TAG = "SdkNativeJs";
    protected MainActivity mainActivity;
    /** Set once init has started, so the SDK is started only once. */
    public boolean sdkInit;

    public SdkNativeJs(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public abstract void init();

    public abstract void login();

    public abstract void reportRoleInfo(String roleInfo);

    public abstract void reportChat(String msgJson);

    public abstract void doPay(String rechargeInfo);

    public abstract void doAccountSwitch();

    public abstract void signOut();

    public abstract void doExit();

    public void reportData(String key, String data) {
        Log.i(TAG, "data report " + key + ": " + data);
    }

    /** Calls PlatformManager.fun(param) in the game page, on the main thread. */
    public void toClientData(String fun, String param) {
        mainActivity.mainActivityHandler.post(() -> mainActivity.toClientData(fun, param));
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** The game keeps the back key to itself: nothing happens, as MainActivity.onKeyDown does. */
    public void onBackPressed() {
    }
}
