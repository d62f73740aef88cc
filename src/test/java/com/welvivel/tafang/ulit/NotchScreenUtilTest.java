package com.welvivel.tafang.ulit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 21: the status bar height (the page's `top`) in dp, the notch height in px. */
@RunWith(RobolectricTestRunner.class)
public class NotchScreenUtilTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void statusBarHeightIsInDpAndNotchHeightInPx() {
        NotchScreenUtil1.statusBarHeight = 0;
        Activity activity = Robolectric.setupActivity(Activity.class);
        int statusBarPx = NotchScreenUtil1.getSysStatusBarHeight(activity);
        assertTrue(statusBarPx > 0);
        assertEquals(statusBarPx / 2, NotchScreenUtil1.getStatusBarHeight(activity));
        assertEquals(statusBarPx * 2, NotchScreenUtil.getNotchHeight(activity));
    }
}
