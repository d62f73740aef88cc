/*
 * Connects the game client to QuickSDK for login, account switching, role reporting, payment and
 * exit, and forwards the activity's lifecycle calls to the SDK. init registers every result
 * notifier and then calls Sdk.init with product settings read through getProper(), and SDK results
 * reach the client through toClientData under fixed callback names. Login is requested again after
 * init, whether it succeeds or fails, and 500 ms after a cancel, a failed login or a logout, so
 * the player keeps being prompted. Each role report is parsed into a GameRoleInfo and cached in
 * lastRoleInfo, which doPay uses when its own parameters carry no role id. SDK calls that show UI
 * are sent to the main thread through runOnUi.
 */
package com.welvivel.tafang.sdk.quick;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.welvivel.tafang.MainActivity;
import com.welvivel.tafang.sdk.SdkNativeJs;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkNativeJsQuick extends SdkNativeJs {
    private static final String TAG = "SdkNativeJsQuick";
    /**
     * These are the only two payloads sent to onPayCallBack: success sends PAY_OK, while cancel
     * and failure both send PAY_FAIL, so the client cannot tell those two apart.
     */
    private static final String PAY_OK = "0";
    private static final String PAY_FAIL = "1";

    /**
     * Callback names passed to toClientData; login and account switch send the same JSON shape
     * built in notifyLoginSuccess and differ only in this name.
     */
    private static final String CB_LOGIN_SUCCESS = "onLoginSuccessCallBack";
    private static final String CB_LOGOUT_SUCCESS = "onLogoutSuccessCallBack";
    private static final String CB_SWITCH_SUCCESS = "onSwitchSuccessCallBack";
    private static final String CB_PAY = "onPayCallBack";

    // 主线程 Handler，用于延迟重新调起登录
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    // 最近一次上报的角色信息，支付参数里没有角色时用它兜底
    private GameRoleInfo lastRoleInfo;

    public SdkNativeJsQuick(MainActivity act) {
        super(act);
    }

    @Override
    public void onCreate() {
        // Goes through safeLifecycle, so any Throwable from the SDK during creation is logged
        // instead of being thrown to the activity.
        safeLifecycle("onCreate", () -> Sdk.getInstance().onCreate(mainActivity));
    }

    @Override
    public void init() {
        // The flag is set before the notifiers are registered and before Sdk.init runs at the end
        // of this method, so it is already true while init is still in progress or if init later
        // fails.
        sdkInit = true;
        // Debug mode is on only when the property is exactly "true"; the comparison is
        // case-sensitive, unlike the isSdkTest and quickUidWithChannel checks elsewhere.
        String debugMode = mainActivity.getProper().getProperty("isDebugMode", "false");
        QuickSDK.getInstance()
                .setDebugMode("true".equals(debugMode))
                .setInitNotifier(new InitNotifier() {
                    @Override
                    public void onSuccess() {
                        // 初始化成功 -> 登录
                        login();
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        // 初始化失败也照常调起登录
                        Log.e(TAG, "QuickSDK 初始化失败:" + code + " | " + message);
                        // A failed init gets no retry here; only the login UI is requested.
                        login();
                    }
                })
                .setLoginNotifier(new LoginNotifier() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        notifyLoginSuccess(userInfo, CB_LOGIN_SUCCESS);
                    }

                    @Override
                    public void onCancel() {
                        // 取消登录后重新调起登录
                        Log.w(TAG, "QuickSDK 登录被取消，准备重新调起登录");
                        autoRelogin();
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        // Only the error code is logged and the message is dropped; the retry
                        // follows through autoRelogin like a cancel.
                        Log.e(TAG, "QuickSDK 登录失败:" + code);
                        autoRelogin();
                    }
                })
                .setLogoutNotifier(new LogoutNotifier() {
                    @Override
                    public void onSuccess() {
                        // The logout callback carries an empty payload, and the relogin that
                        // follows means every successful logout, including the ones from signOut
                        // and the doAccountSwitch fallback, ends with a new login prompt.
                        toClientData(CB_LOGOUT_SUCCESS, "");
                        autoRelogin();
                    }

                    // A failed logout sends nothing to the client and schedules no relogin.
                    @Override
                    public void onFailed(String code, String message) {
                    }
                })
                .setSwitchAccountNotifier(new SwitchAccountNotifier() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        // A successful switch goes through the same path as a login, so loginInfo
                        // is overwritten with the new account before onSwitchSuccessCallBack is
                        // sent.
                        notifyLoginSuccess(userInfo, CB_SWITCH_SUCCESS);
                    }

                    // A cancelled or failed switch leaves loginInfo unchanged and sends nothing to
                    // the client.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFailed(String code, String message) {
                    }
                })
                .setPayNotifier(new PayNotifier() {
                    @Override
                    public void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams) {
                        Log.i(TAG, "支付成功 sdkOrderID=" + sdkOrderId + " cpOrderID=" + cpOrderId);
                        // The SDK and CP order ids are only logged; the client receives only
                        // PAY_OK.
                        toClientData(CB_PAY, PAY_OK);
                    }

                    @Override
                    public void onCancel(String cpOrderId) {
                        Log.i(TAG, "支付取消 cpOrderID=" + cpOrderId);
                        toClientData(CB_PAY, PAY_FAIL);
                    }

                    @Override
                    public void onFailed(String cpOrderId, String code, String message) {
                        Log.e(TAG, "QuickSDK 支付失败:" + code + " cpOrderID=" + cpOrderId);
                        toClientData(CB_PAY, PAY_FAIL);
                    }
                })
                .setExitNotifier(new ExitNotifier() {
                    @Override
                    public void onSuccess() {
                        // The activity is finished first and the app's own process is then killed,
                        // so no further lifecycle forwarding can be counted on after this point.
                        mainActivity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    @Override
                    public void onFailed(String code, String message) {
                    }
                });

        // Both values are read with no default and passed straight to Sdk.init.
        String productCode = mainActivity.getProper().getProperty("quickProductCode");
        String productKey = mainActivity.getProper().getProperty("quickProductKey");
        Log.i(TAG, "开始初始化 QuickSDK, productCode=" + productCode);
        Sdk.getInstance().init(mainActivity, productCode, productKey);
    }

    @Override
    public void login() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread whichever thread called login, including the InitNotifier
                // callbacks and the delayed posts from autoRelogin.
                User.getInstance().login(mainActivity);
            }
        });
    }

    /** 500ms 后自动重新调起登录（注销、取消登录或登录失败后） */
    private void autoRelogin() {
        // Each call queues its own post and nothing removes posts that are still pending; if the
        // player keeps cancelling, the cycle of cancel, a 500 ms wait and a new login repeats
        // until a login succeeds.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "自动重新调起登录");
                login();
            }
        }, 500);
    }

    /** 登录成功：把 SDK 用户信息写入 loginInfo 并推给 JS 层 */
    private void notifyLoginSuccess(UserInfo userInfo, String callBackName) {
        // A null user ends the method silently, so neither loginInfo nor the client is updated.
        if (userInfo == null) {
            return;
        }
        try {
            int channel = Extend.getInstance().getChannelType();
            int parentChannel = Extend.getInstance().getParentChannelType();
            String uid = nullSafe(userInfo.getUID());
            // openId uses the channel type as its prefix, while platformId below stores the parent
            // channel type instead.
            String openId = buildOpenId(uid, channel);
            Log.i(TAG, "==== 登录成功 ====");
            Log.i(TAG, "回调=" + callBackName + "  openId=" + openId);
            Log.i(TAG, "uid=" + uid + "  username=" + nullSafe(userInfo.getUserName())
                    + "  channelType=" + channel + "  parentChannelType=" + parentChannel);
            JSONObject j = new JSONObject();
            j.put("openId", openId);
            j.put("uid", uid);
            j.put("token", nullSafe(userInfo.getToken()));
            j.put("username", nullSafe(userInfo.getUserName()));
            j.put("channelType", String.valueOf(channel));
            j.put("subChannelType", String.valueOf(channel));
            j.put("parentChannelType", String.valueOf(parentChannel));
            // The token, uid and openId stored in loginInfo are the same values put in the JSON
            // sent to the client.
            mainActivity.loginInfo.put("token", nullSafe(userInfo.getToken()));
            mainActivity.loginInfo.put("userId", uid);
            mainActivity.loginInfo.put("openId", openId);
            mainActivity.loginInfo.put("platformId", String.valueOf(parentChannel));
            toClientData(callBackName, j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: channel type 24 and uid "abc" give "24_abc"; only the value "false", in any letter
     * case, turns the prefix off, and any other value such as "no" keeps it.
     */
    private String buildOpenId(String uid, int channelType) {
        // quickUidWithChannel 不为 false（默认 true）时 openId 加渠道前缀
        String useChannelSuffix = mainActivity.getProper().getProperty("quickUidWithChannel", "true");
        if (!"false".equalsIgnoreCase(useChannelSuffix)) {
            return channelType + "_" + uid;
        }
        return uid;
    }

    @Override
    public void reportRoleInfo(final String roleInfo) {
        // 含 realServerId 或 createRole=1 时视为创角
        boolean createRole = false;
        if (roleInfo != null) {
            JSONObject tmp;
            try {
                tmp = new JSONObject(roleInfo);
                createRole = tmp.has("realServerId") || "1".equals(tmp.optString("createRole", "0"));
            } catch (JSONException ignored) {
            }
        }
        final boolean isCreateRole = createRole;
        Log.i(TAG, "========== 收到角色信息上报 ==========");
        Log.i(TAG, "原始参数: " + roleInfo);
        // Malformed input still produces a role in which every field has its default value.
        final GameRoleInfo info = parseRoleInfo(roleInfo);
        // 缓存最近角色，支付参数缺角色时兜底
        lastRoleInfo = info;
        Log.i(TAG, "createRole=" + isCreateRole + " (" + (isCreateRole ? "创角" : "进游戏/升级/改名") + ")");
        Log.i(TAG, dumpRoleInfo(info));
        // This check only writes warnings; the role is reported to the SDK even when key fields
        // are placeholders.
        checkRoleInfoRequired(info);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The role is set on the UI thread, and the test-mode echo is sent only after that
                // call returns.
                User.getInstance().setGameRoleInfo(mainActivity, info, isCreateRole);
                Log.i(TAG, "已调用 QuickSDK setGameRoleInfo，请查看悬浮窗里的「上传角色信息参数」记录确认");
                notifyRoleReported(info, isCreateRole);
            }
        });
    }

    @Override
    public void reportChat(String msgJson) {
        // QuickSDK 无聊天上报接口，仅记录
        Log.i(TAG, "收到聊天上报（QuickSDK 无此接口，仅记录）: " + msgJson);
    }

    /** 把角色信息字段逐项拼成日志文本 */
    private String dumpRoleInfo(GameRoleInfo r) {
        StringBuilder sb = new StringBuilder();
        sb.append("角色信息明细:\n");
        sb.append("  serverID=").append(r.getServerID()).append("  serverName=").append(r.getServerName()).append("\n");
        sb.append("  gameRoleID=").append(r.getGameRoleID()).append("  gameRoleName=").append(r.getGameRoleName()).append("\n");
        sb.append("  gameUserLevel=").append(r.getGameRoleLevel()).append("  vipLevel=").append(r.getVipLevel()).append("  gameBalance=").append(r.getGameBalance()).append("\n");
        sb.append("  roleCreateTime=").append(r.getRoleCreateTime()).append("  gameRolePower=").append(r.getGameRolePower()).append("\n");
        sb.append("  partyId=").append(r.getPartyId()).append("  partyName=").append(r.getPartyName()).append("  partyRoleId=").append(r.getPartyRoleId()).append("  partyRoleName=").append(r.getPartyRoleName()).append("\n");
        sb.append("  professionId=").append(r.getProfessionId()).append("  profession=").append(r.getProfession()).append("  gender=").append(r.getGameRoleGender()).append("\n");
        sb.append("  friendlist=").append(r.getFriendlist());
        return sb.toString();
    }

    /** 关键字段没真实值时打 warn */
    private void checkRoleInfoRequired(GameRoleInfo r) {
        // These match the defaults used by parseRoleInfo; a real value that happens to equal one
        // of them, such as serverID "1", also produces a warning.
        String[] placeholders = new String[]{"default", "0", "1", "无"};
        if (isUnknown(r.getServerID(), placeholders)) {
            Log.w(TAG, "⚠ serverID 用的是默认值，游戏应传真实区服ID（数字字符串，不能含中文）");
        }
        if (isUnknown(r.getGameRoleID(), placeholders)) {
            Log.w(TAG, "⚠ gameRoleID 用的是默认值，游戏应传真实角色ID");
        }
        if (isUnknown(r.getGameRoleName(), placeholders)) {
            Log.w(TAG, "⚠ gameRoleName 用的是默认值，游戏应传真实角色名");
        }
        if (isUnknown(r.getRoleCreateTime(), placeholders)) {
            Log.w(TAG, "⚠ roleCreateTime 未传，已用当前时间兜底；创角时间应与后续支付时间保持一致");
        }
    }

    private boolean isUnknown(String value, String[] placeholders) {
        // Input is trimmed before it is compared; for example null, "  " and " 0 " all count as
        // unknown.
        if (value == null || value.trim().isEmpty()) {
            return true;
        }
        for (String placeholder : placeholders) {
            if (placeholder.equals(value.trim())) {
                return true;
            }
        }
        return false;
    }

    /** isSdkTest 为 true 时用 onRoleReportResult 把上报结果回传 JS 层（联调用） */
    private void notifyRoleReported(GameRoleInfo r, boolean isCreateRole) {
        // The result goes back to the client only when isSdkTest is "true" in any letter case;
        // otherwise the report stays silent toward the client.
        if (!"true".equalsIgnoreCase(mainActivity.getProper().getProperty("isSdkTest", "false"))) {
            return;
        }
        try {
            JSONObject j = new JSONObject();
            j.put("createRole", String.valueOf(isCreateRole));
            j.put("serverID", nullSafe(r.getServerID()));
            j.put("gameRoleID", nullSafe(r.getGameRoleID()));
            j.put("gameRoleName", nullSafe(r.getGameRoleName()));
            j.put("roleCreateTime", nullSafe(r.getRoleCreateTime()));
            toClientData("onRoleReportResult", j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从角色上报 JSON 解析 GameRoleInfo，缺失或解析失败的字段用默认值。
     */
    private GameRoleInfo parseRoleInfo(String json) {
        // When the JSON is null or does not parse, jo stays null, and opt and opt2 then return the
        // default for every field.
        JSONObject jo = null;
        if (json != null) {
            try {
                jo = new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        GameRoleInfo info = new GameRoleInfo();
        // For each field the newer key is tried first and the GameRoleInfo-style key second; level
        // is read from roleLevel, then from gameUserLevel.
        info.setServerID(opt2(jo, "serverId", "serverID", "1"));
        info.setServerName(opt2(jo, "serverName", "serverName", "1"));
        info.setGameRoleName(opt2(jo, "roleName", "gameRoleName", "default"));
        info.setGameRoleID(opt2(jo, "roleId", "gameRoleID", "default"));
        info.setGameBalance(opt2(jo, "balance", "gameBalance", "0"));
        info.setVipLevel(opt2(jo, "vip", "vipLevel", "0"));
        info.setGameUserLevel(opt2(jo, "roleLevel", "gameUserLevel", "1"));
        info.setPartyName(opt2(jo, "partyName", "partyName", "default"));
        info.setPartyId(opt(jo, "partyId", "1"));
        info.setPartyRoleId(opt(jo, "partyRoleId", "1"));
        info.setPartyRoleName(opt(jo, "partyRoleName", "default"));
        info.setProfessionId(opt(jo, "professionId", "1"));
        info.setProfession(opt(jo, "profession", "default"));
        info.setGameRoleGender(opt(jo, "gameRoleGender", "男"));
        info.setGameRolePower(opt(jo, "gameRolePower", "0"));
        info.setFriendlist(opt(jo, "friendlist", "无"));
        // 创角时间统一转成秒级时间戳
        info.setRoleCreateTime(toSecondTimestamp(opt2(jo, "timeCreate", "roleCreateTime", "")));
        return info;
    }

    /** 时间校验：只接受纯数字时间戳，毫秒级截成秒级；空值或非法值用当前时间兜底 */
    private String toSecondTimestamp(String raw) {
        // Both an empty value and the text "null" fall back to the current time in seconds.
        if (TextUtils.isEmpty(raw) || "null".equals(raw)) {
            return String.valueOf(System.currentTimeMillis() / 1000);
        }
        String trimmed = raw.trim();
        // 必须是纯数字，否则视为格式非法使用当前时间兜底
        if (!trimmed.matches("\\d+")) {
            Log.w(TAG, "⚠ 时间字段不是时间戳: " + raw + "，已用当前时间兜底");
            return String.valueOf(System.currentTimeMillis() / 1000);
        }
        // 13 位及以上按毫秒级处理，取前 10 位
        if (trimmed.length() >= 13) {
            return trimmed.substring(0, 10);
        }
        return trimmed;
    }

    /**
     * 支付：把支付参数映射到 OrderInfo，角色信息优先取支付参数，
     * 其次最近一次上报的角色，最后用默认值，再调用 Payment.pay。
     */
    @Override
    public void doPay(final String rechargeInfo) {
        try {
            // Malformed pay JSON goes to the catch block below; Payment.pay is not called and no
            // onPayCallBack is sent.
            JSONObject jsonObject = new JSONObject(rechargeInfo);
            // Without an order number, the current time in milliseconds becomes the CP order id.
            final String cpOrderId = opt2(jsonObject, "order_no", "cpOrderID", String.valueOf(System.currentTimeMillis()));
            final String goodsName = opt2(jsonObject, "order_name", "goodsName", "元宝");
            final String goodsId = opt2(jsonObject, "goods_id", "goodsID", "1");
            double amount;
            // 先取 money，缺失时取 amount
            String moneyStr = opt2(jsonObject, "money", "amount", "");
            if (!TextUtils.isEmpty(moneyStr)) {
                try {
                    amount = Double.parseDouble(moneyStr);
                } catch (NumberFormatException ignored) {
                    Log.w(TAG, "⚠ money 不是数字: " + moneyStr);
                    amount = 0.0;
                }
            } else {
                // money 空则走 amount number 字段兜底
                amount = jsonObject.optDouble("amount", 0.0);
            }
            if (amount <= 0.0) {
                // 没解析出正数时取 amount 数值字段
                amount = jsonObject.optDouble("amount", 0.0);
            }

            final OrderInfo order = new OrderInfo();
            order.setCpOrderID(cpOrderId);
            order.setGoodsID(goodsId);
            order.setGoodsName(goodsName);
            order.setGoodsDesc(opt(jsonObject, "goodsDesc", "default"));
            // The count defaults to 1, and price is set to the same value as amount whatever the
            // count.
            order.setCount(jsonObject.optInt("count", 1));
            order.setAmount(amount);
            order.setPrice(amount);
            String extrasParams = opt(jsonObject, "extrasParams", "");
            order.setExtrasParams(extrasParams);
            // 有 callbackUrl 时才设置
            String callbackUrl = opt(jsonObject, "callbackUrl", "");
            // An empty or missing callbackUrl leaves the order's own value untouched.
            if (!TextUtils.isEmpty(callbackUrl)) {
                order.setCallbackUrl(callbackUrl);
            }
            final GameRoleInfo role = parseRoleInfoFromPay(jsonObject);
            // 支付参数没有角色 ID 时，用最近上报的角色，再没有则用默认值
            final GameRoleInfo finalRole = (role != null) ? role : (lastRoleInfo != null ? lastRoleInfo : parseRoleInfo(null));

            Log.i(TAG, "========== 发起支付 ==========");
            Log.i(TAG, "原始参数: " + rechargeInfo);
            Log.i(TAG, "cpOrderID=" + cpOrderId + " goodsID=" + goodsId + " goodsName=" + goodsName
                    + " amount=" + amount + " extrasParams=" + extrasParams);
            Log.i(TAG, dumpRoleInfo(finalRole));
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // Payment runs on the UI thread, and its outcome arrives through the
                    // PayNotifier registered in init.
                    Payment.getInstance().pay(mainActivity, order, finalRole);
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "支付参数解析失败:" + rechargeInfo);
            e.printStackTrace();
        }
    }

    /**
     * 从支付参数解析角色信息；没有 role_id / gameRoleID 时返回 null。
     * 只取区服、角色和等级等字段，其余字段用默认值。
     */
    private GameRoleInfo parseRoleInfoFromPay(JSONObject jo) {
        // Only role_id or gameRoleID decides whether a role is built here; an empty value or the
        // text "null" counts as missing, because opt2 is given a null default.
        if (jo == null) {
            return null;
        }
        String roleId = opt2(jo, "role_id", "gameRoleID", null);
        if (roleId == null) {
            return null;
        }
        GameRoleInfo info = new GameRoleInfo();
        // These keys use snake_case first, unlike parseRoleInfo, so a serverId key is not read
        // from pay parameters.
        info.setServerID(opt2(jo, "server_id", "serverID", "1"));
        info.setServerName(opt2(jo, "server_name", "serverName", "1"));
        info.setGameRoleName(opt2(jo, "role_name", "gameRoleName", "default"));
        info.setGameRoleID(roleId);
        // The creation time is read only from roleCreateTime and goes through the same seconds
        // conversion, so when it is missing the current time is used.
        info.setRoleCreateTime(toSecondTimestamp(opt(jo, "roleCreateTime", "")));
        info.setGameUserLevel(opt2(jo, "role_level", "gameUserLevel", "1"));
        info.setVipLevel(opt2(jo, "vip", "vipLevel", "0"));
        info.setGameBalance(opt2(jo, "balance", "gameBalance", "0"));
        info.setPartyName(opt2(jo, "partyName", "partyName", "default"));
        // The party, profession, gender, power and friend fields are always fixed defaults here,
        // even when the pay JSON contains them.
        info.setPartyId("1");
        info.setPartyRoleId("1");
        info.setPartyRoleName("default");
        info.setProfessionId("1");
        info.setProfession("default");
        info.setGameRoleGender("男");
        info.setGameRolePower("0");
        info.setFriendlist("无");
        return info;
    }

    /**
     * 主动切换账号：渠道支持切换功能（107，SWITCH_ACCOUNT）则直接调用，
     * 否则或出错时注销，注销回调里会自动重新登录。
     */
    @Override
    public void doAccountSwitch() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception, including one thrown by callFunction after the support check
                    // passes, falls back to logout, and the relogin then follows through
                    // LogoutNotifier.
                    if (Extend.getInstance().isFunctionSupported(107)) {
                        Log.i(TAG, "调用渠道切换账号功能 SWITCH_ACCOUNT");
                        Extend.getInstance().callFunction(mainActivity, 107);
                    } else {
                        Log.i(TAG, "渠道不支持主动切换账号，改为注销后重新登录");
                        User.getInstance().logout(mainActivity);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "切换账号异常，改为注销后重新登录:" + e.getMessage());
                    User.getInstance().logout(mainActivity);
                }
            }
        });
    }

    @Override
    public void signOut() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // No relogin is scheduled here; it happens only when the SDK reports a successful
                // logout.
                User.getInstance().logout(mainActivity);
            }
        });
    }

    @Override
    public void doExit() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // When the SDK shows its own exit dialog, exit is called straight away; otherwise
                // a local dialog asks first, and Cancel leaves the game running. In both cases the
                // process ends only in ExitNotifier.onSuccess.
                if (QuickSDK.getInstance().isShowExitDialog()) {
                    Sdk.getInstance().exit(mainActivity);
                } else {
                    new AlertDialog.Builder(mainActivity)
                            .setTitle("退出")
                            .setMessage("是否退出游戏?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Sdk.getInstance().exit(mainActivity);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
            }
        });
    }

    // -------- 生命周期转发 --------

    private void safeLifecycle(String tag, Runnable action) {
        // Throwable is caught, not just Exception, so errors raised inside the SDK are logged as
        // well and are never thrown back into the activity's callback.
        try {
            action.run();
        } catch (Throwable ex) {
            // 转发异常只记录，不向外抛
            Log.e(TAG, "QuickSDK 生命周期转发失败(" + tag + "): " + ex);
        }
    }

    @Override
    public void onStart() { safeLifecycle("onStart", () -> Sdk.getInstance().onStart(mainActivity)); }

    @Override
    public void onRestart() { safeLifecycle("onRestart", () -> Sdk.getInstance().onRestart(mainActivity)); }

    @Override
    public void onResume() { safeLifecycle("onResume", () -> Sdk.getInstance().onResume(mainActivity)); }

    @Override
    public void onPause() { safeLifecycle("onPause", () -> Sdk.getInstance().onPause(mainActivity)); }

    @Override
    public void onStop() { safeLifecycle("onStop", () -> Sdk.getInstance().onStop(mainActivity)); }

    @Override
    public void onDestroy() { safeLifecycle("onDestroy", () -> Sdk.getInstance().onDestroy(mainActivity)); }

    @Override
    public void onNewIntent(Intent intent) { safeLifecycle("onNewIntent", () -> Sdk.getInstance().onNewIntent(intent)); }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        safeLifecycle("onActivityResult", () -> Sdk.getInstance().onActivityResult(mainActivity, requestCode, resultCode, data));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        safeLifecycle("onConfigurationChanged", () -> Sdk.getInstance().onConfigurationChanged(newConfig));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        safeLifecycle("onWindowFocusChanged", () -> Sdk.getInstance().onWindowFocusChanged(hasFocus));
    }

    // -------- 小工具 --------

    private void runOnUi(Runnable r) {
        // Activity.runOnUiThread runs the task at once when the caller is already on the UI
        // thread, and otherwise posts it, so the order of calls can differ between the two cases.
        mainActivity.runOnUiThread(r);
    }

    private static String opt(JSONObject jo, String key, String defaultValue) {
        if (jo == null) {
            return defaultValue;
        }
        // Missing keys, empty strings and the text "null" all give the default, and numbers come
        // back as text; whitespace is not trimmed, so " " is returned as a value.
        String v = jo.optString(key, defaultValue);
        if (v == null || v.length() == 0 || "null".equals(v)) {
            return defaultValue;
        }
        return v;
    }

    /** 先取 newKey，缺失取 oldKey，都没有用默认值 */
    private static String opt2(JSONObject jo, String newKey, String oldKey, String defaultValue) {
        if (jo == null) {
            return defaultValue;
        }
        // Example: with {"serverId":"","serverID":"7"} the result is "7", because an empty value
        // counts as missing; defaultValue may be null, and parseRoleInfoFromPay uses that to
        // detect a missing role.
        String v = opt(jo, newKey, null);
        if (v != null) return v;
        v = opt(jo, oldKey, null);
        if (v != null) return v;
        return defaultValue;
    }

    private static String nullSafe(String s) { return s == null ? "" : s; }
}
