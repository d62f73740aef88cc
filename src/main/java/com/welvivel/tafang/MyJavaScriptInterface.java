/*
 * Bridges calls made from the game's JavaScript to the Android side of MainActivity. Splash-screen
 * changes are posted to the main looper through m_Handler, because interface methods are invoked
 * on a WebView background thread. Game-start, consent, client-callback and box-app requests are
 * packed into a Bundle and sent to MainActivity's mainActivityHandler. Account, role, payment,
 * chat, data and exit calls go straight to MainActivity's sdkNativeJs, and a few tracking calls
 * only write to the log.
 */
package com.welvivel.tafang;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

public class MyJavaScriptInterface {
    private static final String TAG = MyJavaScriptInterface.class.getSimpleName();
    /**
     * Bound to the main looper so the posted Runnables can touch the splash dialog's views; every
     * UI-changing method here shares it.
     */
    public Handler m_Handler = new Handler(Looper.getMainLooper());
    MainActivity mMainActivity;
    WebView webview;

    public MyJavaScriptInterface(MainActivity mainActivity, WebView webView) {
        this.mMainActivity = mainActivity;
        this.webview = webView;
    }

    @JavascriptInterface
    public void log(String err) {
        Log.e(TAG, err);
    }

    @JavascriptInterface
    public void hideSplash(boolean agreeProto){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The message kind travels in the Bundle under the key "what", while Message.what
                // itself stays 0, so the receiver has to read the kind from getData().
                Message message = new Message();
                Bundle data = new Bundle();
                data.putInt("what", MainActivity.GAME_START_OK);
                data.putBoolean("agreeProto", agreeProto);
                message.setData(data);
                mMainActivity.mainActivityHandler.sendMessage(message);
            }
        });
    }

    /**
     * Same message shape as hideSplash but tagged AGREE_PROTO, so only the consent flag is
     * delivered, without the game-start signal.
     */
    @JavascriptInterface
    public void agreeProto(boolean agreeProto){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                Bundle data = new Bundle();
                data.putInt("what", MainActivity.AGREE_PROTO);
                data.putBoolean("agreeProto", agreeProto);
                message.setData(data);
                mMainActivity.mainActivityHandler.sendMessage(message);
            }
        });
    }

    /**
     * Delivers the login data held in MainActivity.loginInfo once the page reports its login view
     * is ready; when the map is empty nothing is sent.
     */
    @JavascriptInterface
    public void JsToAndriodInitLoginViewOver() {
        if (mMainActivity.loginInfo.size()>0){
            JSONObject jsonObject = new JSONObject(mMainActivity.loginInfo);
            // The map is cleared after it is copied into the JSONObject, so a second call sends
            // nothing until new login data is stored.
            mMainActivity.loginInfo.clear();
            toClientData("onSdkLogin", jsonObject.toString());
        }

    }

    @JavascriptInterface
    public void setFontColor(String color){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a color name;
                // any other string makes it throw IllegalArgumentException inside the posted task
                // on the main thread.
                MainActivity.mSplashDialog.setFontColor(Color.parseColor(color));
            }
        });
    }

    @JavascriptInterface
    public void setTips(String[] tipArr){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.setTips(tipArr);
            }
        });
    }

    @JavascriptInterface
    public void bgColor(String color){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.setBackgroundColor(Color.parseColor(color));
            }
        });
    }

    @JavascriptInterface
    public void loading(double pct){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @JavascriptInterface
    public void showTextInfo(boolean flag){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.showTextInfo(flag);
            }
        });
    }

    /**
     * Answers the page's startup handshake with three client messages in this order: an empty
     * onMacSuccessCallBack, then the device info, then clientVersion from MainActivity's
     * properties.
     */
    @JavascriptInterface
    public void JsToAndriodMac() {
        toClientData("onMacSuccessCallBack", "");
        // nullSafe turns a missing value into "", so the page receives an empty string instead of
        // null.
        toClientData("setDeviceInfo", nullSafe(mMainActivity.deviceParameter));
        toClientData("setAppVersion", nullSafe(mMainActivity.getProper().getProperty("clientVersion")));
    }

    /**
     * Always returns ""; the device info itself reaches the page later, through a setDeviceInfo
     * client message.
     */
    @JavascriptInterface
    public String getDeviceInfo(){
        toClientData("setDeviceInfo", mMainActivity.deviceParameter);
        return "";
    }

    /**
     * Like getDeviceInfo, this returns "" at once and delivers clientVersion through a
     * setAppVersion client message.
     */
    @JavascriptInterface
    public String getAppVersion(){
        toClientData("setAppVersion", mMainActivity.getProper().getProperty("clientVersion"));
        return "";
    }

    /**
     * Wraps a JavaScript function name and its string argument in a TO_CLIENT_DATA message for
     * mainActivityHandler. Unlike the splash setters, it sends the message directly instead of
     * posting through m_Handler.
     */
    private void toClientData(String funcName, String param) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt("what", MainActivity.TO_CLIENT_DATA);
        data.putString("fun", funcName);
        data.putString("param", param);
        message.setData(data);
        mMainActivity.mainActivityHandler.sendMessage(message);
    }

    private static String nullSafe(String input) {
        return input == null ? "" : input;
    }

    @JavascriptInterface
    public void JsToAndriodLogin() {
        mMainActivity.sdkNativeJs.login();
    }

    /**
     * JsToAndriodRole, JsToAndriodRoleLevel and JsToAndriodChangeName all pass their string
     * unchanged to the same reportRoleInfo call.
     */
    @JavascriptInterface
    public void JsToAndriodRole(String roleInfo) {
        mMainActivity.sdkNativeJs.reportRoleInfo(roleInfo);
    }

    @JavascriptInterface
    public void JsToAndriodPay(String rechargeInfo) {
        mMainActivity.sdkNativeJs.doPay(rechargeInfo);
    }

    /**
     * Same target as JsToAndriodPay: both hand the recharge string to doPay.
     */
    @JavascriptInterface
    public void JsToPay(String rechargeInfo) {
        mMainActivity.sdkNativeJs.doPay(rechargeInfo);
    }

    @JavascriptInterface
    public void JsToAndriodRoleLevel(String levelInfo) {
        mMainActivity.sdkNativeJs.reportRoleInfo(levelInfo);
    }

    @JavascriptInterface
    public void JsToAndriodChangeName(String nameInfo) {
        mMainActivity.sdkNativeJs.reportRoleInfo(nameInfo);
    }

    @JavascriptInterface
    public void JsToAndriodChat(String chatInfo) {
        mMainActivity.sdkNativeJs.reportChat(chatInfo);
    }

    /**
     * Runs the same sdkNativeJs.login() as JsToAndriodLogin; the log line records that the game
     * asked to restart the SDK and bring up login again.
     */
    @JavascriptInterface
    public void JsToAndriodStartSdk() {
        Log.i(TAG, "游戏请求重启 SDK，重新调起登录");
        mMainActivity.sdkNativeJs.login();
    }

    @JavascriptInterface
    public void JsToAndriodData(String key, String data) {
        mMainActivity.sdkNativeJs.reportData(key, data);
    }

    @JavascriptInterface
    public void JsToAndriodSwitchUser() {
        mMainActivity.sdkNativeJs.doAccountSwitch();
    }

    @JavascriptInterface
    public void JsToAndriodExitGame() {
        mMainActivity.sdkNativeJs.doExit();
    }

    @JavascriptInterface
    public void JsToAndriodSignOut(){
        mMainActivity.sdkNativeJs.signOut();
    }

    /**
     * The four box-app methods all send START_MBOX_APP and differ only in the "type" extra: 1
     * here, 2 for bindWallet, 3 for openPay and 4 for openFarm.
     */
    @JavascriptInterface
    public void lineShared() {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt("what", MainActivity.START_MBOX_APP);
        data.putInt("type", 1);
        message.setData(data);
        mMainActivity.mainActivityHandler.sendMessage(message);
    }

    @JavascriptInterface
    public void bindWallet() {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt("what", MainActivity.START_MBOX_APP);
        data.putInt("type", 2);
        message.setData(data);
        mMainActivity.mainActivityHandler.sendMessage(message);
    }

    @JavascriptInterface
    public void openPay() {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt("what", MainActivity.START_MBOX_APP);
        data.putInt("type", 3);
        message.setData(data);
        mMainActivity.mainActivityHandler.sendMessage(message);
    }

    @JavascriptInterface
    public void openFarm() {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt("what", MainActivity.START_MBOX_APP);
        data.putInt("type", 4);
        message.setData(data);
        mMainActivity.mainActivityHandler.sendMessage(message);
    }

    /**
     * Deletes the app's cache and files directories through ResourcesManager, on the calling
     * JavaScript bridge thread.
     */
    @JavascriptInterface
    public void clearAppCache() {
        ResourcesManager.clearAppCache(mMainActivity);
    }


    /**
     * The remaining methods only write their arguments to logcat. track builds its tag from the
     * event name, so each event name gets its own tag.
     */
    @JavascriptInterface
    public void login(String login) {
        Log.i("js-login:", login);
    }

    @JavascriptInterface
    public void track(String eventName, String args) {
        Log.i("js-track-" + eventName, args);
    }

    @JavascriptInterface
    public void setSuperProperties(String args) {
        Log.i("js-setSuperProperties:", args);
    }

    @JavascriptInterface
    public void game_error(String err) {
        Log.e("js-game_error:", err);
    }

}
