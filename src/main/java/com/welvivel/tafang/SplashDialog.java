/*
 * A splash dialog shown over MainActivity that neither the back key nor an outside touch can
 * cancel. showSplash sets one of two layouts and shows the dialog. The tip setters look up
 * R.id.tipsView anew on each call, in whichever layout showSplash last set, so they belong after
 * showSplash.
 */
package com.welvivel.tafang;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/** The splash shown over MainActivity while the game loads. */
public class SplashDialog extends Dialog {

    public SplashDialog(MainActivity mainActivity) {
        super(mainActivity, R.style.Splash);
        setCancelable(false);
    }

    public void showSplash(boolean isSdk) {
        setContentView(isSdk ? R.layout.not_splash_dialog : R.layout.splash_dialog);
        show();
    }

    public void dismissSplash() {
        dismiss();
    }

    public void setTips(String[] tips) {
        tipsView().setText(TextUtils.join("\n", tips));
    }

    public void setFontColor(int color) {
        tipsView().setTextColor(color);
    }

    public void setBackgroundColor(int color) {
        // Colors the window's decor view, so the color shows behind the whole layout.
        getWindow().getDecorView().setBackgroundColor(color);
    }

    public void showTextInfo(boolean show) {
        tipsView().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private TextView tipsView() {
        return findViewById(R.id.tipsView);
    }
}
