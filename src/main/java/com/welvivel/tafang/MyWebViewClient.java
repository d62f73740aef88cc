/*
 * Routes the game WebView's navigation and resource loading. Links on the same host as loadUrlStr
 * stay in the view, and other links go to an external app. When the version flag is set, a
 * finished page gets loadUrlStr injected as a script unless window.initLaya already exists. GET
 * requests for static files over http or https are served first from ResourcesManager's local
 * cache or bundled assets, then from its network loaders. Pages, version.js, uploads and non-file
 * requests fall through to the WebView's own loading.
 */
package com.welvivel.tafang;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;

public class MyWebViewClient extends WebViewClient {
    public MyWebViewClient(String loadUrlStr, boolean version) {
        this.loadUrlStr = loadUrlStr;
        this.version = version;
    }

    private static final String TAG = MyWebViewClient.class.getSimpleName();

    /**
     * Used both as the host reference for navigation and as the script source injected in
     * onPageFinished.
     */
    String loadUrlStr;

    boolean version = false;

    /**
     * 游戏站点内的跳转在当前 WebView 中加载，外部站点交给浏览器打开。
     *
     * @param view 用来加载的WebView
     * @param url  要加载的URL
     * @return 始终返回 true
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // TextUtils.equals also treats two null hosts as equal. For example, two URLs on the same
        // host with different paths both load here, while a URL on a different host is handed to
        // ACTION_VIEW.
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(loadUrlStr).getHost())) {
            view.loadUrl(url);
        } else {
            // When no app can handle the link it is dropped silently. True is still returned, so
            // the WebView never navigates away on its own.
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                //没有可打开该链接的应用
            }
        }

        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (version) {
            // The initLaya check keeps the script from being added again when the page is already
            // initialised, for example after a second onPageFinished.
            String jsStr = "(function(){ " +
                    "if (window.initLaya) return; " +
                    "var script = document.createElement('script'); " +
                    "script.src = '" + loadUrlStr + "'; " +
                    "document.head.appendChild(script); " +
                    "})()";


            // Passing null as the callback discards the script's result.
            view.evaluateJavascript("javascript:" + jsStr, null);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    /**
     * WebView calls this on a background thread for every request. Returning null lets the WebView
     * load the resource normally, which is also what happens when the network loaders below return
     * null.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        String scheme = url.getScheme();
        String path = url.getPath();
        String requestMethod = request.getMethod();
        //POST请求不拦截
        if (requestMethod.equals("POST")) {
            return super.shouldInterceptRequest(view, request);
        }
        if (scheme.equals("http") || scheme.equals("https")) {
            // Looks for a dot only in the last path segment, so a dot in a directory name does not
            // count. For example, "/res/v1.2/ui" gives -1 and is not intercepted, while
            // "/res/ui.png" gives the segment "/ui.png" and index 3.
            int indexFile = path.substring(path.lastIndexOf("/")).lastIndexOf(".");
            if (indexFile == -1) {
                //请求地址不是文件，不拦截
                return super.shouldInterceptRequest(view, request);
            } else {
                // The last segment contains a dot, so the last dot of the whole path lies in it,
                // and this yields the same extension, such as ".png".
                String fileExtension = path.substring(path.lastIndexOf("."));
                if(fileExtension.equals(".html")) {
                    //加载html页面，不拦截
                    return super.shouldInterceptRequest(view, request);
                }else{
                   if(path.substring(path.lastIndexOf("/")).equals("/version.js")){
                        //加载VERSION.JS文件，不拦截
                        return super.shouldInterceptRequest(view, request);
                    }
                    if(path.lastIndexOf("/public/uploads/") > -1){
                        //加载上传资源文件，不拦截
                        return super.shouldInterceptRequest(view, request);
                    }
                    if(path.indexOf("api.radar.cloudflare.com") > -1){
                        return super.shouldInterceptRequest(view, request);
                    }
                }
                //其余文件请求：优先读取本地缓存，没有则从网络加载
                String mime = getFileContentType(path);
                // An extension not listed in getFileContentType leaves mime null.
                long start_time = System.currentTimeMillis();
                // Returns null when neither the downloaded resource directory nor the assets hold
                // the file, which moves on to the network branch.
                InputStream inputStream = ResourcesManager.ReadCacheStream(path);
                if (inputStream != null) {
                    Log.i(TAG, "local loading==> url:" + path + ",time：" + (System.currentTimeMillis() - start_time));
                    return new WebResourceResponse(mime, "UTF-8", inputStream);
                } else {

                    WebResourceResponse response;
                    // Script files go through OkHttpManager.loadFile, and every other extension
                    // goes through loadFileWebResourceResponse.
                    if (fileExtension.equals(".js")) {
                        response = ResourcesManager.loadNetworkFile(url);
                    }else{
                        response = ResourcesManager.loadNetworkFileAsync(url);
                    }

                    if (response == null) {
                        Log.e(TAG, "Network failure==> url:" + url + ",time：" + (System.currentTimeMillis() - start_time));
                    } else {
                        Log.e(TAG, "Network loading==> url:" + url + ",time：" + (System.currentTimeMillis() - start_time));
                    }
                    return response;
                }
            }

        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Maps the extension after the last dot to a MIME type, ignoring any query string; unlisted
     * extensions give null. For example, "/a/b.atlas?v=2" is cut to "/a/b.atlas" and maps to
     * "text/html". The path must contain a dot, which the caller has already checked.
     */
    private String getFileContentType(String url) {
        String type = null;
        String _path = url;
        if (url.lastIndexOf("?") != -1) {
            _path = url.substring(0, url.lastIndexOf("?"));
        }

        switch (_path.substring(_path.lastIndexOf("."))) {
            case ".js":
                type = "application/javascript";
                break;
            case ".ktx":
                type = "application/octet-stream";
                break;
            case ".txt":
            case ".skel":
            case ".atlas":
                type = "text/html";
                break;
            case ".json":
                type = "application/json";
                break;
            case ".jpg":
                type = "image/jpeg";
                break;
            case ".png":
                type = "image/png";
                break;
        }
        return type;
    }
}
