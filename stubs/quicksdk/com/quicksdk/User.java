/* Stand-in for QuickSDK (login/pay service, not served by any registry): only what this app calls. */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** Signs a new player in at each login, with a fresh uid and token; keeps the reported role. */
public class User {
    private static final User INSTANCE = new User();
    private final AtomicInteger players = new AtomicInteger();
    private UserInfo user;

    public static User getInstance() {
        return INSTANCE;
    }

    UserInfo signIn() {
        int n = players.incrementAndGet();
        user = new UserInfo("stand-in-" + n, "player" + n, UUID.randomUUID().toString());
        Log.i(Sdk.TAG, "signed in uid=" + user.getUID());
        return user;
    }

    public void login(Activity activity) {
        QuickSDK.getInstance().loginNotifier.onSuccess(signIn());
    }

    public void logout(Activity activity) {
        Log.i(Sdk.TAG, "signed out uid=" + (user == null ? null : user.getUID()));
        user = null;
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        Log.i(Sdk.TAG, "role createRole=" + isCreateRole + " " + roleInfo);
    }
}
