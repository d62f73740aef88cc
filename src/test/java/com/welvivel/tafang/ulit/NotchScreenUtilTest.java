/*
 * Two Robolectric tests at xhdpi density, where one dp is two px, drive NotchScreenUtil1 and
 * NotchScreenUtil against a bare Activity. The first runs with no display cutout and compares the
 * results with the system status bar height. The second plants a 90 px top cutout in the view
 * root's last window insets. Each test zeroes the static fields of NotchScreenUtil1 it depends on
 * before calling it, and every expected dp value is the px value halved.
 */
package com.welvivel.tafang.ulit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.ViewRootImpl;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The status bar height (the page's `top`) in dp, the notch height in px. */
@RunWith(RobolectricTestRunner.class)
public class NotchScreenUtilTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void statusBarHeightIsInDpAndNotchHeightInPx() {
        NotchScreenUtil1.statusBarHeight = 0;
        NotchScreenUtil1.hasExecuteNotch = false;
        Activity activity = Robolectric.setupActivity(Activity.class);
        int statusBarPx = NotchScreenUtil1.getSysStatusBarHeight(activity);
        assertTrue(statusBarPx > 0);
        // At xhdpi the px value is halved with integer division, so a 50 px bar must come back as
        // 25.
        assertEquals(statusBarPx / 2, NotchScreenUtil1.getStatusBarHeight(activity));
        // With no cutout present, the notch height is expected to equal the full status bar height
        // in px.
        assertEquals(statusBarPx, NotchScreenUtil.getNotchHeight(activity));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aSingleTopCutoutGivesItsHeightInPxAndTheTopInDp() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The safe inset and the bounding rectangle, 280 px wide from x 400 to 680, both span the
        // top 90 px.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 90, 0, 0), null, new Rect(400, 0, 680, 90), null, null);
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // The field is private, so it is set by reflection, which makes the decor view's root
        // insets carry the fake cutout.
        Field insets = ViewRootImpl.class.getDeclaredField("mLastWindowInsets");
        insets.setAccessible(true);
        insets.set(root, new WindowInsets.Builder().setDisplayCutout(cutout).build());
        NotchScreenUtil1.hasExecuteNotch = false;
        NotchScreenUtil1.notchHeight = 0;
        NotchScreenUtil1.statusBarHeight = 0;
        // The expected top comes from the 90 px cutout, halved to 45 dp, and not from the system
        // bar value.
        assertEquals(45, NotchScreenUtil1.getStatusBarHeight(activity));
        assertEquals(90, NotchScreenUtil1.getNotchHeight(activity));
        assertEquals(90, NotchScreenUtil.getNotchHeight(activity));
    }
}
