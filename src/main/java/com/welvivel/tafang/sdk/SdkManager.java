package com.welvivel.tafang.sdk;

import com.welvivel.tafang.MainActivity;
import com.welvivel.tafang.sdk.quick.SdkNativeJsQuick;

/** Picks the activity's SDK bridge and starts it. */
public class SdkManager {

    /** Hands the activity a QuickSDK bridge when the setting isSdk is true. */
    public void startUp(MainActivity mainActivity) {
        if ("true".equalsIgnoreCase(mainActivity.getProper().getProperty("isSdk"))) {
            mainActivity.sdkNativeJs = new SdkNativeJsQuick(mainActivity);
        }
    }

    public void init(MainActivity mainActivity) {
        mainActivity.sdkNativeJs.init();
    }
}
