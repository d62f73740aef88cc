/* Stand-in for QuickSDK (login/pay service, not served by any registry): only what this app calls. */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

/** The stand-in channel: its type, and the one extended function it has, switching account. */
public class Extend {
    private static final int CHANNEL_TYPE = 2;
    private static final int PARENT_CHANNEL_TYPE = 1;
    private static final int SWITCH_ACCOUNT = 107;
    private static final Extend INSTANCE = new Extend();

    public static Extend getInstance() {
        return INSTANCE;
    }

    public int getChannelType() {
        return CHANNEL_TYPE;
    }

    public int getParentChannelType() {
        return PARENT_CHANNEL_TYPE;
    }

    public boolean isFunctionSupported(int functionType) {
        return functionType == SWITCH_ACCOUNT;
    }

    public void callFunction(Activity activity, int functionType) {
        Log.i(Sdk.TAG, "switch account");
        QuickSDK.getInstance().switchAccountNotifier.onSuccess(User.getInstance().signIn());
    }
}
