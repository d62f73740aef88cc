package com.welvivel.tafang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Launch, network check and game page as a user starts the app; the README's start command runs this test. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherHandsOverToMainActivityWhichLoadsTheGamePage() throws Exception {
        HttpServer server = AppDriver.startServer();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.welvivel.tafang");
            assertEquals(QuickSplashActivity.class.getName(), launch.getComponent().getClassName());
            // The link's token query parameter must arrive in MainActivity.token, as checked
            // below.
            launch.setData(Uri.parse("tafang://start?token=t0k"));
            QuickSplashActivity splash = Robolectric.buildActivity(QuickSplashActivity.class, launch).setup().get();
            // idleFor advances the looper clock by 2 s and runs every task due in that span,
            // without any real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());

            // next is the exact intent the splash started, so the token travels the way a real
            // hand-over would carry it.
            AppDriver app = AppDriver.launch(next);
            assertEquals("t0k", app.activity.token);
            assertTrue(MainActivity.mSplashDialog.isShowing());
            String url = app.waitForPage();
            System.out.println("MainActivity loaded the game page: " + url);
            // top is matched as any run of digits, while the rest of the URL must match exactly.
            assertTrue(url, url.matches("http://127\\.0\\.0\\.1:18089/game/loadLib\\.html\\?module=1&ISP=1&top=\\d+"));

            // The WebView's part: the page finishes, and the app injects the served version's script.
            shadowOf(app.webView()).getWebViewClient().onPageFinished(app.webView(), url);
            // The page's script is expected to load index_v3.js from the server with a t query,
            // which the check matches only up to the "?t=".
            String injected = shadowOf(app.webView()).getLastEvaluatedJavascript();
            System.out.println("MainActivity injected: " + injected);
            assertTrue(injected, injected.contains("script.src = 'http://127.0.0.1:18089/game/index_v3.js?t="));
        } finally {
            // The server stops even when an assertion fails, so the next test can start its own.
            server.stop(0);
        }
    }
}
