/*
 * The check runs on a thread of its own, started by init. Its outcome goes to the given Handler as
 * a Message whose Bundle holds "what" and "value". The connectivity test comes first and skips the
 * HTTP call entirely when there is no connected network. Each normal path through checkNetwork
 * ends in a single send.
 */
package com.welvivel.tafang.ulit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welvivel.tafang.MainActivity;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Checks the network and reads the game's version number from the game server's version.js,
 * then tells MainActivity: NETWORK_OK with the number as "value", NETWORK_ERROR when the server
 * can't be reached or gives no number, NETWORK_NOT_LINK when no network is connected.
 */
public class InitNetWork {
    private static final String TAG = "InitNetWork";
    private final Handler handler;
    private final MainActivity mainActivity;

    public InitNetWork(Handler handler, MainActivity mainActivity) {
        this.handler = handler;
        this.mainActivity = mainActivity;
    }

    /**
     * Returns the started thread so that a caller can join on it. Each call starts a fresh check.
     */
    public Thread init() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                checkNetwork();
            }
        }, TAG);
        thread.start();
        return thread;
    }

    private void checkNetwork() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            send(MainActivity.NETWORK_NOT_LINK, null);
            return;
        }
        // The current time in the query makes each request URL unique, so a cached copy of
        // version.js is not served.
        String versionUrl = mainActivity.getGameUrl() + "version.js?t=" + System.currentTimeMillis();
        // A new client is built for every check, with a 10 s connect timeout; the other timeouts
        // keep OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(versionUrl).build()).execute()) {
            // The body is read before the status is checked, and the first run of digits is taken
            // as the version: a body such as var v = 1203; yields "1203".
            Matcher number = Pattern.compile("\\d+").matcher(response.body().string());
            // A non-2xx status or a body without digits falls through to NETWORK_ERROR, and so
            // does any exception from the call or the body read.
            if (response.isSuccessful() && number.find()) {
                send(MainActivity.NETWORK_OK, number.group());
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "version check failed: " + versionUrl, e);
        }
        send(MainActivity.NETWORK_ERROR, null);
    }

    /**
     * The result code travels inside the Bundle rather than in Message.what, so the receiver reads
     * both values from getData().
     */
    private void send(int what, String value) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt("what", what);
        data.putString("value", value);
        message.setData(data);
        handler.sendMessage(message);
    }
}
