/*
 * Robolectric tests of how game files are intercepted. Each test starts the local game server,
 * launches MainActivity, waits for its page, and then calls MyWebViewClient.shouldInterceptRequest
 * directly with a hand-built WebResourceRequest. Expected bytes are read from the files the server
 * serves under stubs/gameserver/www/game, so responses are compared byte for byte with their
 * source. A null response means the request is left to the WebView to load by itself.
 */
package com.welvivel.tafang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.sun.net.httpserver.HttpServer;
import com.welvivel.tafang.ulit.OkHttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/** The game files' local cache, direct downloads, clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    /**
     * The game URL root on the local test server; LaunchTest expects the same host and port in the
     * loaded page.
     */
    private static final String GAME = "http://127.0.0.1:18089/game/";
    private HttpServer server;
    private AppDriver app;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        app = AppDriver.launch(new Intent());
        app.waitForPage();
    }

    @After
    public void stop() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private WebResourceResponse intercept(String method, String url) {
        Uri uri = Uri.parse(url);
        // A minimal request: only the URL and method vary, it is never a main-frame load, a
        // redirect or a gesture, and it carries no headers.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return uri;
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return method;
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
        // The client is called without the WebView loading anything, so the returned response is
        // exactly what the test inspects.
        return new MyWebViewClient(url, true).shouldInterceptRequest(app.webView(), request);
    }

    private static byte[] read(InputStream in) throws Exception {
        // try-with-resources closes the response stream once it has been read to the end.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static byte[] served(String path) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/gameserver/www/game", path));
    }

    @Test
    public void gameFilesComeFromTheServerOnceThenFromTheCache() throws Exception {
        // The ?t=1 query must not keep the file from being cached by its path: once the server
        // stops, index_v3.js?t=2 still returns the same bytes.
        WebResourceResponse js = intercept("GET", GAME + "index_v3.js?t=1");
        assertEquals("application/javascript", js.getMimeType());
        assertArrayEquals(served("index_v3.js"), read(js.getData()));
        byte[] png = served("res/hero.png");
        assertArrayEquals(png, read(intercept("GET", GAME + "res/hero.png").getData()));
        // The cached copy lands on disk asynchronously, so the test waits until the file's length
        // equals the served length before it goes on.
        File savedPng = new File(ResourcesManager.RES_PATH + "/res/hero.png");
        AppDriver.idleUntil(() -> savedPng.length() == png.length);
        assertArrayEquals(served("res/style.css"), read(intercept("GET", GAME + "res/style.css").getData()));
        // loadNetworkFile fetches the same file directly and must return the same bytes.
        assertArrayEquals(served("res/style.css"), read(ResourcesManager.loadNetworkFile(Uri.parse(GAME + "res/style.css")).getData()));

        // With the server gone, both files must now come from the local cache.
        server.stop(0);
        assertArrayEquals(served("index_v3.js"), read(intercept("GET", GAME + "index_v3.js?t=2").getData()));
        assertArrayEquals(png, read(intercept("GET", GAME + "res/hero.png").getData()));
    }

    @Test
    public void aBodyCutOffMidwayEndsThePipedStream() throws Exception {
        // The handler promises 100 bytes but sends only 3 and then closes, so the body is cut off
        // partway.
        server.createContext("/game/cut/", exchange -> {
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("abc".getBytes());
            exchange.close();
        });
        InputStream data = intercept("GET", GAME + "cut/a.png").getData();
        // Reading on another thread with a 10 s limit turns a hang into a test failure; the piped
        // stream must end, and end with no bytes at all.
        byte[] got = Executors.newSingleThreadExecutor().submit(() -> read(data)).get(10, TimeUnit.SECONDS);
        assertEquals(0, got.length);
    }

    @Test
    public void aFileBundledInAssetsCacheIsServedFromThere() throws Exception {
        // res/bundled.json is expected from the app's bundled assets, and the check finds the
        // file's own path inside its content.
        WebResourceResponse bundled = intercept("GET", GAME + "res/bundled.json");
        assertEquals("application/json", bundled.getMimeType());
        assertTrue(new String(read(bundled.getData()), "UTF-8").contains("\"file\": \"res/bundled.json\""));
    }

    @Test
    public void postsPagesVersionUploadsAndNonFilesPassThrough() {
        assertNull(intercept("POST", GAME + "res/data.json"));
        assertNull(intercept("GET", GAME + "loadLib.html"));
        assertNull(intercept("GET", GAME + "version.js"));
        assertNull(intercept("GET", GAME + "public/uploads/a.png"));
        assertNull(intercept("GET", GAME + "api/login"));
        assertNull(intercept("GET", "file:///android_asset/quicktest.png"));
    }

    @Test
    public void directDownloadDecodesGzipAndSavesWhereTheCacheLooks() throws Exception {
        byte[] json = served("res/data.json");
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
            gzip.write(json);
        }
        // unGZip is checked on its own first, and then against a server response sent with
        // Content-Encoding: gzip.
        assertArrayEquals(json, OkHttpManager.unGZip(new ByteArrayInputStream(gzipped.toByteArray())));
        server.createContext("/game/gz/", exchange -> {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, gzipped.size());
            try (OutputStream out = exchange.getResponseBody()) {
                gzipped.writeTo(out);
            }
        });
        // loadFile1 must return the decoded bytes, and ReadCacheStream must then find them under
        // the URL's path, which shows the direct download saved them where the cache reads.
        assertArrayEquals(json, OkHttpManager.getInstance().loadFile1(Uri.parse(GAME + "gz/data.json")));
        assertArrayEquals(json, read(ResourcesManager.ReadCacheStream("/game/gz/data.json")));
    }

    @Test
    public void clearAppCacheEmptiesTheCacheAndFilesFolders() throws Exception {
        File cached = new File(app.activity.getCacheDir(), "web/a.js");
        File kept = new File(app.activity.getFilesDir(), "b.json");
        // One file sits in a subfolder of the cache folder and one in the files folder; the &&
        // chain fails if any step returns false, including when the file already exists.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile() && kept.createNewFile());
        app.page().clearAppCache();
        // A folder that was deleted outright and a folder that was left empty both count as
        // cleared.
        assertTrue(!app.activity.getCacheDir().exists() || app.activity.getCacheDir().list().length == 0);
        assertTrue(!app.activity.getFilesDir().exists() || app.activity.getFilesDir().list().length == 0);
    }
}
