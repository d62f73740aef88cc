/*
 * A test helper around Robolectric. launch builds MainActivity with the given intent and runs
 * setup, which takes it through create, start and resume. The static idle helpers run the main
 * looper's queued tasks, so work posted from other threads, such as toClientData, actually runs.
 * Results are read back from shadows: the WebView's last loaded URL, its registered JavaScript
 * interface, and ShadowLog entries. pageCalls rebuilds the page's calls from log entries under the
 * tag "toClientData=========".
 */
package com.welvivel.tafang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** Drives the app as its host and its page would: starts it, runs its looper, reads what it sent. */
final class AppDriver {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Port and web root come from GameServer, and callers must stop the returned server
     * themselves.
     */
    static HttpServer startServer() throws IOException {
        return GameServer.start(GameServer.PORT, GameServer.ROOT);
    }

    static AppDriver launch(Intent intent) {
        AppDriver driver = new AppDriver();
        driver.controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        driver.activity = driver.controller.get();
        return driver;
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    static void idleUntil(BooleanSupplier done) {
        // The deadline is checked at the start of each round, so a condition that already holds
        // returns without any idling.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeping between rounds gives background threads, such as the network check,
                // time to post their results to the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    WebView webView() {
        return activity.findViewById(R.id.webview);
    }

    String loadedUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** Waits for the game page and returns its URL. */
    String waitForPage() {
        idleUntil(() -> loadedUrl() != null);
        return loadedUrl();
    }

    MyJavaScriptInterface page() {
        // The bridge is the object registered under the name towerDefenseApp, and tests call its
        // methods the way the page's JavaScript would.
        return (MyJavaScriptInterface) shadowOf(webView()).getJavascriptInterface("towerDefenseApp");
    }

    /** Calls into PlatformManager that the page got so far, e.g. "onPayCallBack('1')". */
    static List<String> pageCalls() {
        idle();
        List<String> calls = new ArrayList<>();
        // Each call returns the full list of calls so far, not just the new ones, so callers count
        // totals rather than additions.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("toClientData=========")) {
            calls.add(item.msg.replace("javascript:PlatformManager.", ""));
        }
        return calls;
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
