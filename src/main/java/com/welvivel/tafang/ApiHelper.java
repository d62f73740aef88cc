/*
 * Wraps two framework calls so callers can invoke them on any API level; each does nothing when
 * the device is older than the API that added it.
 */
package com.welvivel.tafang;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

class ApiHelper {
    private ApiHelper() {
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams lp, int layoutInDisplayCutoutMode) {
        // Below Android 9 the params are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
        }
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
