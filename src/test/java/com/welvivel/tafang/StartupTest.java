/*
 * Robolectric tests of what happens from launch until the page runs. They cover the network
 * check's three outcomes, which URL the WebView loads, how links are handled, the splash controls
 * the page has, device info and app version, the mbox intents, and the page's log calls. Most
 * tests start the local game server and wait for the page through startWithPage. The server field
 * is stopped after a test only if that test started one.
 */
package com.welvivel.tafang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/** Network check, game page, splash, device info, mbox and page logs. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private AppDriver startWithPage() throws Exception {
        server = AppDriver.startServer();
        AppDriver app = AppDriver.launch(new Intent());
        app.waitForPage();
        return app;
    }

    private static TextView tips() {
        // Looked up on each call from the static splash dialog, so the view always belongs to the
        // layout currently showing.
        return MainActivity.mSplashDialog.findViewById(R.id.tipsView);
    }

    @Test
    public void unreachableServerShowsTheNetworkErrorTip() {
        AppDriver app = AppDriver.launch(new Intent());
        // No server is started, so the version check fails: the splash tip must change to the
        // network-error text and no page is loaded.
        AppDriver.idleUntil(() -> "网络链接失败".contentEquals(tips().getText()));
        assertTrue(MainActivity.mSplashDialog.isShowing());
        assertNull(app.loadedUrl());
    }

    @Test
    public void noNetworkAsksToReconnectAndReconnectChecksAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real NetworkInfo is kept so it can be restored; setting null makes the check see no
        // network, and a dialog appears.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver app = AppDriver.launch(new Intent());
        AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络断开", shadowOf(dialog).getTitle().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        server = AppDriver.startServer();
        // With the network back and the server up, the dialog's positive button must run the check
        // again and load the page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(app.waitForPage().contains("/game/loadLib.html?module=1&ISP=1&top="));
    }

    @Test
    public void gamePageIsTheEntryFileWithoutVersionAndTheTestPageWithSdkTest() throws Exception {
        AppDriver app = startWithPage();
        // Setting appUrl to the game root switches the page to index.js with a numeric t and
        // ISP=1.
        app.activity.proper.setProperty("appUrl", "http://127.0.0.1:18089/game/");
        app.activity.initGameWebView();
        assertTrue(app.loadedUrl(), app.loadedUrl().matches("http://127\\.0\\.0\\.1:18089/game/index\\.js\\?t=\\d+&ISP=1"));
        shadowOf(app.webView()).getWebViewClient().onPageFinished(app.webView(), app.loadedUrl());
        // Finishing this page injects no script.
        assertNull(shadowOf(app.webView()).getLastEvaluatedJavascript());

        app.activity.proper.setProperty("isSdkTest", "true");
        // isSdkTest takes precedence and loads the bundled quicktest.html instead.
        app.activity.initGameWebView();
        assertEquals("file:///android_asset/quicktest.html", app.loadedUrl());
    }

    @Test
    public void gameLinksStayInThePageAndOutsideLinksOpenInTheBrowser() throws Exception {
        AppDriver app = startWithPage();
        WebViewClient client = shadowOf(app.webView()).getWebViewClient();
        String page = app.loadedUrl();
        // An outside link is taken over (true): the WebView stays on its page, and an ACTION_VIEW
        // intent opens the link in the browser.
        assertTrue(client.shouldOverrideUrlLoading(app.webView(), "https://example.com/pay"));
        assertEquals(page, app.loadedUrl());
        Intent browser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/pay", browser.getDataString());

        // A link under the game URL is also taken over, but it is loaded in the WebView itself.
        assertTrue(client.shouldOverrideUrlLoading(app.webView(), "http://127.0.0.1:18089/game/b.html"));
        assertEquals("http://127.0.0.1:18089/game/b.html", app.loadedUrl());
    }

    @Test
    public void pageControlsTheSplashAndAgreeingRequestsPermissions() throws Exception {
        AppDriver app = startWithPage();
        MyJavaScriptInterface page = app.page();
        page.setTips(new String[] {"tip one", "tip two"});
        // Colors are passed as #RRGGBB strings; #FF0000 and #00FF00 must come out as Color.RED and
        // Color.GREEN.
        page.setFontColor("#FF0000");
        page.bgColor("#00FF00");
        page.showTextInfo(false);
        // The looper runs first so that any posted updates are applied before the checks.
        AppDriver.idle();
        assertEquals("tip one\ntip two", tips().getText().toString());
        assertEquals(Color.RED, tips().getCurrentTextColor());
        assertEquals(View.GONE, tips().getVisibility());
        ColorDrawable background = (ColorDrawable) MainActivity.mSplashDialog.getWindow().getDecorView().getBackground();
        assertEquals(Color.GREEN, background.getColor());

        page.hideSplash(false);
        AppDriver.idle();
        assertFalse(MainActivity.mSplashDialog.isShowing());
        // Hiding the splash requests nothing; permissions are asked for only after
        // agreeProto(true).
        assertNull(shadowOf(app.activity).getLastRequestedPermission());
        page.agreeProto(true);
        AppDriver.idle();
        List<String> asked = Arrays.asList(shadowOf(app.activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void pageGetsDeviceInfoAndAppVersion() throws Exception {
        AppDriver app = startWithPage();
        app.page().JsToAndriodMac();
        app.page().getAppVersion();
        List<String> calls = AppDriver.pageCalls();
        // The expected order is an empty MAC result, then setDeviceInfo with the device JSON, then
        // setAppVersion('1.0.0') twice.
        assertEquals("onMacSuccessCallBack('')", calls.get(0));
        // The regex strips setDeviceInfo(' and ') and leaves just the JSON text.
        String deviceInfo = calls.get(1).replaceAll("^setDeviceInfo\\('(.*)'\\)$", "$1");
        assertEquals("com.welvivel.tafang", new JSONObject(deviceInfo).getString("packageName"));
        assertEquals("setAppVersion('1.0.0')", calls.get(2));
        assertEquals("setAppVersion('1.0.0')", calls.get(3));
    }

    @Test
    public void mboxIntentStartsWhereAnAppHandlesItElseATipShows() throws Exception {
        AppDriver app = startWithPage();
        app.page().bindWallet();
        AppDriver.idle();
        // With no app to handle the link, bindWallet starts nothing and shows an alert instead.
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        AlertDialog tip = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have not installed mbox App.", shadowOf(tip).getMessage().toString());

        Intent login = new Intent(Intent.ACTION_VIEW, Uri.parse("mobox://login?app=MOLandDefense"));
        ResolveInfo mbox = new ResolveInfo();
        mbox.activityInfo = new ActivityInfo();
        mbox.activityInfo.packageName = "mbox";
        mbox.activityInfo.name = "mbox.Login";
        // Registering a resolver for the mobox login link makes the intent resolvable, so
        // lineShared must start it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(login, mbox);
        app.page().lineShared();
        AppDriver.idle();
        assertEquals(login.getData(), shadowOf(app.activity).getNextStartedActivity().getData());
    }

    @Test
    public void pageLogsAreLogged() throws Exception {
        AppDriver app = startWithPage();
        app.page().log("boom");
        app.page().track("level", "{\"n\":2}");
        app.page().game_error("stack");
        // Each page log lands under its own tag: log under MyJavaScriptInterface, track under
        // js-track- plus its key, and game_error under js-game_error:.
        assertEquals(Arrays.asList("boom"), AppDriver.logs("MyJavaScriptInterface"));
        assertEquals(Arrays.asList("{\"n\":2}"), AppDriver.logs("js-track-level"));
        assertEquals(Arrays.asList("stack"), AppDriver.logs("js-game_error:"));
    }
}
