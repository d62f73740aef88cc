/*
 * Robolectric tests of the QuickSDK bridge as the page drives it through MyJavaScriptInterface.
 * Before each test the local server starts and the page loads, then the page hides the splash and
 * the three permissions are reported granted; after that, one login is expected to have reached
 * the page. Results are read from the calls the page's PlatformManager received, through
 * AppDriver.pageCalls, and from log lines under the QuickSDK, SdkNativeJsQuick and SdkNativeJs
 * tags. SDK callbacks are fired by reaching QuickSDK's private notifier fields through reflection.
 */
package com.welvivel.tafang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;

import com.quicksdk.QuickSDK;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** QuickSDK start, login, role report, pay, switch, sign out, exit, lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private HttpServer server;
    private AppDriver app;
    private MyJavaScriptInterface page;

    /** The page hides the splash and the player grants the permissions: the SDK starts and logs in. */
    @Before
    public void startSdk() throws Exception {
        server = AppDriver.startServer();
        app = AppDriver.launch(new android.content.Intent());
        app.waitForPage();
        page = app.page();
        page.hideSplash(true);
        AppDriver.idle();
        String[] permissions = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Reporting request code 1 with all three permissions granted is what starts the SDK and
        // its login in these tests.
        app.activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static List<String> calls(String fun) {
        // Keeps only calls to fun that take a quoted argument and strips fun(' and '), so
        // onPayCallBack('1') becomes 1: the start index is 13 + 2 = 15, and the end drops the last
        // two characters.
        List<String> calls = AppDriver.pageCalls();
        calls.removeIf(call -> !call.startsWith(fun + "('"));
        calls.replaceAll(call -> call.substring(fun.length() + 2, call.length() - 2));
        return calls;
    }

    private static Object notifier(String name) throws Exception {
        // Reads a private field of the QuickSDK singleton by name, so the test can fire the
        // callbacks the SDK itself would fire.
        Field field = QuickSDK.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(QuickSDK.getInstance());
    }

    @Test
    public void loginAfterPermissionsReachesThePageAndIsHandedOverOnce() throws Exception {
        List<String> logins = calls("onLoginSuccessCallBack");
        // Exactly one login has reached the page after setup.
        assertEquals(1, logins.size());
        JSONObject user = new JSONObject(logins.get(0));
        // openId is expected to be the uid with the prefix 2_.
        assertEquals("2_" + user.getString("uid"), user.getString("openId"));
        assertTrue(user.getString("token").length() > 0);

        page.JsToAndriodInitLoginViewOver();
        // The second call must not hand the login over again, so onSdkLogin appears only once.
        page.JsToAndriodInitLoginViewOver();
        List<String> handOvers = calls("onSdkLogin");
        assertEquals(1, handOvers.size());
        JSONObject loginInfo = new JSONObject(handOvers.get(0));
        assertEquals(user.getString("token"), loginInfo.getString("token"));
        // The hand-over carries the token from the login and platformId "1".
        assertEquals("1", loginInfo.getString("platformId"));
    }

    @Test
    public void cancelledLoginIsAskedAgainAfterHalfASecond() throws Exception {
        ((LoginNotifier) notifier("loginNotifier")).onCancel();
        // The cancel doesn't repeat the login right away; a second login arrives only after 500 ms
        // of looper time.
        assertEquals(1, calls("onLoginSuccessCallBack").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, calls("onLoginSuccessCallBack").size());
    }

    @Test
    public void pageCanStartTheLoginAgain() {
        page.JsToAndriodLogin();
        page.JsToAndriodStartSdk();
        // Each of the two page calls starts another login, so with the one from setup there are
        // three.
        assertEquals(3, calls("onLoginSuccessCallBack").size());
    }

    @Test
    public void roleReportReachesTheSdkAndEchoesInTestMode() throws Exception {
        // Setting isSdkTest on the activity's live properties turns on the echo of the role report
        // to the page.
        app.activity.proper.setProperty("isSdkTest", "true");
        page.JsToAndriodRole("{\"serverId\":\"7\",\"roleId\":\"r9\",\"roleName\":\"hero\",\"roleLevel\":\"12\","
                + "\"timeCreate\":\"1700000000123\",\"createRole\":\"1\"}");
        String role = AppDriver.logs("QuickSDK").stream().filter(m -> m.startsWith("role ")).findFirst().get();
        assertTrue(role, role.contains("createRole=true"));
        assertTrue(role, role.contains("serverID=7 "));
        assertTrue(role, role.contains("gameRoleID=r9 "));
        assertTrue(role, role.contains("gameUserLevel=12 "));
        // timeCreate arrives in milliseconds and must reach the SDK in seconds: 1700000000123 ms
        // becomes 1700000000.
        assertTrue(role, role.contains("roleCreateTime=1700000000"));
        JSONObject echo = new JSONObject(calls("onRoleReportResult").get(0));
        assertEquals("r9", echo.optString("gameRoleID"));
    }

    @Test
    public void payReachesTheSdkAndThePageLearnsItIsUnpaid() throws Exception {
        page.JsToAndriodPay("{\"order_no\":\"A1\",\"goods_id\":\"g2\",\"money\":\"6\",\"role_id\":\"r9\"}");
        String pay = AppDriver.logs("QuickSDK").stream().filter(m -> m.startsWith("pay ")).findFirst().get();
        assertTrue(pay, pay.contains("cpOrderID=A1 goodsID=g2 "));
        assertTrue(pay, pay.contains("amount=6.0 "));
        assertTrue(pay, pay.contains("gameRoleID=r9 "));
        // Right after a pay request, the page is told 1, meaning not yet paid.
        assertEquals(List.of("1"), calls("onPayCallBack"));

        page.JsToPay("not json");
        // Text that isn't JSON must not reach the SDK, so the count of pay log lines stays at one.
        assertEquals(1, AppDriver.logs("QuickSDK").stream().filter(m -> m.startsWith("pay ")).count());

        page.JsToAndriodRole("{\"roleId\":\"r5\"}");
        page.JsToPay("{\"order_no\":\"A2\",\"amount\":3}");
        // The second pay line: role_id was missing, so the role comes from the last role report,
        // and amount is accepted in place of money.
        pay = AppDriver.logs("QuickSDK").stream().filter(m -> m.startsWith("pay ")).skip(1).findFirst().get();
        assertTrue(pay, pay.contains("amount=3.0 "));
        assertTrue(pay, pay.contains("gameRoleID=r5 "));

        ((PayNotifier) notifier("payNotifier")).onSuccess("sdk-1", "A1", "");
        // The SDK's success callback adds a 0 after the two earlier 1s.
        assertEquals(List.of("1", "1", "0"), calls("onPayCallBack"));
    }

    @Test
    public void switchingAccountSignsInAnotherPlayer() throws Exception {
        String first = new JSONObject(calls("onLoginSuccessCallBack").get(0)).getString("uid");
        page.JsToAndriodSwitchUser();
        JSONObject switched = new JSONObject(calls("onSwitchSuccessCallBack").get(0));
        assertTrue(!first.equals(switched.getString("uid")));
        // The switched player's uid must differ from the first one and also be stored in loginInfo
        // under userId.
        assertEquals(switched.getString("uid"), app.activity.loginInfo.get("userId"));
    }

    @Test
    public void signOutLogsOutThenLogsInAgain() {
        page.JsToAndriodSignOut();
        // Logout is reported with an empty argument, so calls returns a single empty string.
        assertEquals(List.of(""), calls("onLogoutSuccessCallBack"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms of looper time the bridge has logged in again, which makes two logins.
        assertEquals(2, calls("onLoginSuccessCallBack").size());
    }

    @Test
    public void exitAsksThenExitsThroughTheSdk() {
        page.JsToAndriodExitGame();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(dialog).getTitle().toString());
        // The exit confirmation is expected under this title, and its positive button confirms.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(app.activity.isFinishing());
        // Confirming must both finish the activity and kill the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void chatAndDataReportsAndLifecycleReachTheSdkSide() {
        page.JsToAndriodChat("{\"msg\":\"hi\"}");
        page.JsToAndriodData("level", "3");
        assertTrue(AppDriver.logs("SdkNativeJsQuick").stream().anyMatch(m -> m.endsWith("{\"msg\":\"hi\"}")));
        // The data report is the only line under the SdkNativeJs tag.
        assertEquals(List.of("data report level: 3"), AppDriver.logs("SdkNativeJs"));

        // Each step of pause, stop, restart and resume must be forwarded to the SDK, and shows up
        // as a lifecycle log line.
        app.controller.pause().stop().restart().resume();
        assertTrue(AppDriver.logs("QuickSDK").containsAll(List.of("lifecycle onPause", "lifecycle onStop",
                "lifecycle onRestart", "lifecycle onResume")));
    }
}
