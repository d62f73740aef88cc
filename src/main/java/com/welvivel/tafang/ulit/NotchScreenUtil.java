/*
 * Works out how tall a screen's top cutout is, for use in layout. It reads the platform cutout API
 * when one is available and falls back to the system status bar dimension otherwise.
 * Brand-specific checks may then replace the result with fixed values. getNotchHeight(Activity) is
 * the entry point: it calls _getNotchHeight, which reads the root window insets and passes any
 * cutout to getNotchHeight(DisplayCutout), or else falls back to getStatusBarHeight. The vendor
 * checks load classes or query features at run time and report false or zeros wherever those are
 * absent.
 */
package com.welvivel.tafang.ulit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.List;

public class NotchScreenUtil {

    /** vivo 是否有圆角的屏幕 */
    public static final int VIVO_FILLET = 0x00000008;
    /** vivo 是否有刘海屏 */
    public static final int VIVO_NOTCH = 0x00000020;

    /**
     * 获取刘海屏高度
     * @param displayCutout
     * @return
     */
    public static int getNotchHeight(DisplayCutout displayCutout){
        // Below API 28 the list is treated as absent and the method returns 0. From 28 on, only a
        // rect touching the top edge counts and the first one found wins; for example, a rect from
        // (400,0) to (680,90) gives 90.
        List<Rect> boundingRects = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P
                ? displayCutout.getBoundingRects() : null;
        if (boundingRects != null) {
            for (Rect rect : boundingRects){
                if (rect.top == 0) {
                    return rect.height();
                }
            }
        }
        return 0;
    }

    /**
     * 获取状态栏高度
     * @param activity
     * @return
     */
    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // Looks up the framework's own dimension by name; an identifier of 0 means the resource is
        // missing, and the method returns 0 instead of throwing.
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        return identifier > 0 ? activity.getResources().getDimensionPixelSize(identifier) : 0;
    }

    /**
     * 获取刘海屏高度，不区分手机品牌；
     * 没有刘海信息时返回状态栏高度
     * @param activity
     * @return
     */
    public static int _getNotchHeight(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // getRootWindowInsets needs API 23 and yields null while the decor view is not attached,
        // so a call made before the window is laid out falls through to the status bar height.
        WindowInsets windowInsets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? decorView.getRootWindowInsets() : null;
        if (windowInsets != null) {
            DisplayCutout displayCutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? windowInsets.getDisplayCutout() : null;
            // Once a cutout object exists, its result is returned even when that result is 0 (no
            // bounding rect touches the top edge); the status bar fallback applies only when there
            // is no cutout at all.
            if (displayCutout != null) {
                return getNotchHeight(displayCutout);
            }
        }
        return getStatusBarHeight(activity);
    }

    /**
     * 刘海屏高度
     * @param activity
     * @return
     */
    public static int getNotchHeight(Activity activity){
        int notchHeight = _getNotchHeight(activity); //根据是否刘海屏确定高
        // The brand is trimmed and upper-cased, and contains() then matches the token anywhere in
        // the string.
        String brand = Build.BRAND.trim().toUpperCase();   //手机品牌

        if (brand.contains("VIVO")) {      //对VIVO的机型处理

            if (hasNotchAtVivo(activity)) {
                // On a matching brand with a positive reflective check, the computed height is
                // discarded and this fixed value is returned without density conversion.
                notchHeight = 32;
            }
        }else if (brand.contains("OPPO")) {     //对OPPO的机型处理

            if (hasNotchAtOPPO(activity)) {
                notchHeight = 80; // Px
            }
        }
        return notchHeight;
    }

    /**
     * 判断厂商VIVO是否有刘海屏
     * @return
     */
    public static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        // Loads a vendor class through the app's class loader and invokes its
        // isFeatureSupport(int) with VIVO_NOTCH; if the class or method is missing, the failure is
        // logged and ret stays false.
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(ftFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        } finally {
            // Because the return sits in finally, the method always returns ret normally, whatever
            // was thrown inside the try.
            return ret;
        }
    }

    /**
     * 判断厂商OPPO是否有刘海屏
     * @param context
     * @return
     */
    public static boolean hasNotchAtOPPO(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断厂商HUAWEI是否有刘海屏
     * @return
     */
    public static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtHuawei Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 获取厂商HUAWEI的刘海屏尺寸：width、height
     * @param context
     * @return
     */
    public static int[] getNotchSizeAtHuawei(Context context) {
        // The {0, 0} default is what callers get whenever the reflective class or method is
        // missing; on success, the vendor call's array is returned as it is.
        int[] ret = { 0, 0 };
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "getNotchSizeAtHuawei Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 单位转换 dp 转 px
     * @param context
     * @param dpValue
     * @return
     */
    public static int dp2px(Context context,int dpValue) {
        // Scales by the display density and truncates toward zero; for example, 10 dp at density
        // 2.625 is 26.25, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

}
