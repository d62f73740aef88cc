/*
 * Decides once per process whether the screen has a notch and how tall it is, then derives a
 * status bar height in dp from that. hasNotch runs brand checks in a fixed order (a system
 * property, vendor classes by reflection, a package manager feature, a framework string resource)
 * and then the platform cutout API, caching the answer in static flags. getNotchHeight picks a
 * per-manufacturer way to get a pixel height. getStatusBarHeight takes the larger of that height
 * and the system bar height, caches it in pixels and converts it to dp. Since all state is static,
 * the first activity passed in fixes the cached results for every later caller.
 */
package com.welvivel.tafang.ulit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.List;

/*
        * 刘海屏全面屏工具类
        * 主要包括 小米、vivo、华为、欧珀、三星 等品牌
        */
public class NotchScreenUtil1 {

    //记录是否刘海屏及刘海屏高度
    static boolean isNotch, hasExecuteNotch;
    /**
     * notchHeight holds the pixel height last assigned by getNotchHeight and keeps that value when
     * no branch assigns it; statusBarHeight caches the pixel result of getStatusBarHeight, where 0
     * means not computed yet.
     */
    static int notchHeight, statusBarHeight;


    /*
     * 是否是刘海屏
     */
    public static boolean hasNotchAtXiaoMi(Activity activity) {
        // A property value of 1 means a notch; getInt returns 0 on other manufacturers and on any
        // failure, so this method is false there.
        return getInt("ro.miui.notch", activity) == 1;
    }


    /*
     * 小米手机刘海屏参数获取
     */
    public static int getInt(String key, Activity activity) {
        int result = 0;
        // The reflective read runs only when Build.MANUFACTURER matches the string here, ignoring
        // case; everywhere else the result stays 0.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            try {
                ClassLoader classLoader = activity.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("rawtypes")
                Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = new Object[2];
                params[0] = key;
                params[1] = 0;
                // Calls the hidden SystemProperties.getInt(key, 0) through reflection, so an unset
                // property yields the default 0; the boxed Integer is then unboxed into result.
                result = (Integer) getInt.invoke(SystemProperties, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /*
     * 华为刘海屏判断
     */
    public static boolean hasNotchAtHuawei(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /*
    * oppo刘海屏判断
    */
    public static boolean hasNotchAtOPPO(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /*
     * vivo刘海屏判断
     */
    public static boolean hasNotchAtVivo(Activity activity) {
        boolean ret = false;
        try {
            int VIVO_NOTCH = 0x00000020; //是否有刘海
            ClassLoader classLoader = activity.getClassLoader();
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(ftFeature, VIVO_NOTCH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 检查三星是否有刘海屏
     */
    private static boolean hasNotchSamsung(Activity activity) {
        boolean ret = false;
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            try {
                final Resources res = activity.getResources();
                // Reads a framework string resource by name; a missing resource (id 0) or an empty
                // string both count as no notch.
                final int resourceId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
                String spec = null;
                if (resourceId > 0) {
                    spec = res.getString(resourceId);
                }
                ret = !TextUtils.isEmpty(spec);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return ret;
    }


    /**
     * 检查其他品牌是否有刘海屏
     */
    private static boolean isOtherBrandHasNotch(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            View decorView = activity.getWindow().getDecorView();
            WindowInsets windowInsets = null;
            //获取WindowInsets
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                windowInsets = decorView.getRootWindowInsets();
            }
            if (null != windowInsets) {
                DisplayCutout displayCutout = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    //android 9.0可以使用新出的API直接获取
                    displayCutout = windowInsets.getDisplayCutout();
                }
                if (null != displayCutout) {
                    return displayCutout.getBoundingRects() != null && displayCutout.getBoundingRects().size() > 0;
                }
            }
        }
        return false;
    }
    /*
     * 是否有刘海屏
     */
    public static boolean hasNotch(Activity activity) {
        // The checks run only on the first call; later calls return the cached isNotch, even when
        // given another activity.
        if (!hasExecuteNotch) {
            // The || chain short-circuits, so checks after the first true one never run, and their
            // side effects, such as printed stack traces, never happen.
            if (hasNotchAtXiaoMi(activity)
                    || hasNotchAtHuawei(activity)
                    || hasNotchAtOPPO(activity)
                    || hasNotchAtVivo(activity)
                    || hasNotchSamsung(activity)
                    || isOtherBrandHasNotch(activity)) {
                isNotch = true;
            } else {
                isNotch = false;
            }
            hasExecuteNotch = true;
        }
        return isNotch;
    }

    /*
     * 获取刘海屏大小
     */
    public static int getNotchHeight(Activity activity) {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        if (hasNotch(activity)) {
            //小米
            if (manufacturer.equalsIgnoreCase("xiaomi")) {
                notchHeight = getSysStatusBarHeight(activity);
            }
            //华为
            else if (manufacturer.equalsIgnoreCase("huawei") || manufacturer.equalsIgnoreCase("honour")) {
                // Uses the second element of the vendor-reported size array, which is 0 if
                // reflection fails.
                notchHeight = getNotchSizeAtHuaWei(activity);
            }
            //vivo
            else if (manufacturer.equalsIgnoreCase("vivo")) {
                // Converts a fixed 32 dp to pixels at the current density; for example, density 3
                // gives 96 px.
                notchHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, activity.getResources().getDisplayMetrics());
            }
            //oppo
            else if (manufacturer.equalsIgnoreCase("oppo")) {
                // This branch and the next one store fixed values as they are, without density
                // conversion.
                notchHeight = 80;
            }
            //锤子
            else if (Build.MANUFACTURER.equalsIgnoreCase("smartisan")) {
                notchHeight = 82;
            }
            //其它 android 9.0可以使用新出的API直接获取
            else if (activity != null && activity.getWindow() != null) {
                View decorView = activity.getWindow().getDecorView();
                WindowInsets windowInsets = null;
                //获取WindowInsets
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    windowInsets = decorView.getRootWindowInsets();
                }
                if (null != windowInsets) {
                    DisplayCutout displayCutout = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        //android 9.0下通过getDisplayCutout()获取
                        displayCutout = windowInsets.getDisplayCutout();
                    }
                    if (null != displayCutout) {
                        List<Rect> boundingRects = displayCutout.getBoundingRects();
                        if (boundingRects != null && boundingRects.size() > 0 && boundingRects.get(0) != null) {
                            // Takes the bottom edge of the first bounding rect as the height; for
                            // example, a rect spanning y 0 to 100 gives 100.
                            notchHeight = boundingRects.get(0).bottom;
                        }
                    }
                }
            }
            // The result also stays in the static notchHeight, so a later call that assigns
            // nothing returns it unchanged.
            return notchHeight;
        }
        return 0;
    }


    /*
     * 获取刘海屏大小
     */
    public static int getNotchSizeAtHuaWei(Activity activity) {
        int ret = 0;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            int[] arr = (int[]) get.invoke(HwNotchSizeUtil);
            // Index 1 is read from the returned array; a null or one-element array throws, the
            // generic handler catches it, and the result is 0.
            ret = arr[1];
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getStatusBarHeight(Activity activity) {
        if (statusBarHeight == 0) {
            // For example, a system bar of 84 px and a notch of 100 px cache 100; if both are 0,
            // the cache stays 0 and the work repeats on the next call.
            statusBarHeight = Math.max(getSysStatusBarHeight(activity), getNotchHeight(activity));
        }
        // The cached pixels are converted to dp and floored; for example, 100 px at density 2.75
        // is 36.36 dp, returned as 36.
        return (int) Math.floor(pxToDp(statusBarHeight, activity));

    }

    public static int getSysStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int identifier = resources.getIdentifier("status_bar_height", "dimen",
                "android");
        int height = 0;
        if (identifier > 0) {
            height = activity.getResources().getDimensionPixelSize(identifier);
        }
        return height;
    }

    /**
     * 将px值转换为dp值
     *
     * @param pxValue
     * @return
     */
    public static float pxToDp(float pxValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Divides by the density scale without rounding; for example, 84 px at density 2.625 gives
        // 32.0.
        return (pxValue / scale);
    }


}
