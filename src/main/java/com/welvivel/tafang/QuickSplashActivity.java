/*
 * Shows the QuickSDK splash on black, then starts MainActivity with the launching intent's data
 * URI and finishes itself.
 */
package com.welvivel.tafang;

import android.content.Intent;
import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;

public class QuickSplashActivity extends QuickSdkSplashActivity {

    @Override
    public void onSplashStop() {
        startActivity(new Intent(this, MainActivity.class).setData(getIntent().getData()));
        finish();
    }

    @Override
    public int getBackgroundColor() {
        return Color.BLACK;
    }
}
