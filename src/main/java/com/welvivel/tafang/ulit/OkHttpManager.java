/*
 * Fetches web resources over HTTP and returns them either as WebView resource responses or as raw
 * bytes, saving every successful download under the local resource directory. The three loaders
 * share getFileContentType for the MIME type and resolveResFile for the target file. loadFile
 * blocks on an OkHttp call. loadFileWebResourceResponse returns at once and streams the body
 * through a pipe that an asynchronous callback fills. loadFile1 uses HttpURLConnection and decodes
 * gzip by hand. A single instance is shared through getInstance until dispose clears it.
 */
package com.welvivel.tafang.ulit;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.welvivel.tafang.ResourcesManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpManager {
    private static final String TAG = "OkHttpManager";
    private final Object mapLock = new Object();
    /**
     * A single client built with GzipRequestInterceptor serves both OkHttp loaders of an instance.
     */
    private OkHttpClient okHttpClient;
    private static volatile OkHttpManager sOkHttpManager;

    /**
     * Creates the shared instance lazily on first use; after dispose, the next call builds a fresh
     * instance with a new client.
     */
    public static OkHttpManager getInstance() {
        if (sOkHttpManager == null) {
            sOkHttpManager = new OkHttpManager();
        }
        return sOkHttpManager;
    }

    public OkHttpManager() {
        okHttpClient = new OkHttpClient.Builder().addInterceptor(new GzipRequestInterceptor()).build();
    }


    private String getFileContentType(Uri uri) {
        int index=uri.getPath().lastIndexOf("?");//针对不同的文件格式
        String fileContentType=null;
        String ext="";
        if (index==-1){
            // The extension runs from the last dot of the path; for example, "/img/hero.png" gives
            // ".png", which maps to "image/png". A path with no dot makes substring throw, and the
            // loaders' catch blocks turn that into a null result.
            ext= uri.getPath().substring(uri.getPath().lastIndexOf("."));
        }else {
            fileContentType=uri.getPath().substring(0,uri.getPath().lastIndexOf("?"));
            ext= fileContentType.substring(fileContentType.lastIndexOf("."));
        }
        switch(ext){
            case ".js":
                fileContentType = "application/javascript";
                break;
            case ".txt":
            case ".atlas":
            case ".skel":
                fileContentType = "text/html";
                break;
            case ".json":
                fileContentType = "application/json";
                break;
            case ".png":
                fileContentType = "image/png";
                break;
            case ".jpg":
                fileContentType = "image/jpeg";
                break;
            case ".ktx":
                fileContentType="application/octet-stream";
                break;
            // Unlisted extensions give null, and the loaders then send no Content-Type header.
            default:
                fileContentType=null;
                break;
        }
        return fileContentType;
    }
    public WebResourceResponse loadFile(final Uri uri) {
        WebResourceResponse webResourceResponse = null;
        try {
            String fileContentType = getFileContentType(uri);
            Request request = buildRequest(uri, fileContentType);
            // execute blocks the calling thread until the whole response is available; a
            // non-success status closes the response and throws, and the catch below turns that
            // into null.
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                byte[] bytes = response.body().bytes();
                // The cache write happens before the response is built, so if resolving the path
                // or writing the file throws, the caller gets null even though the download
                // succeeded.
                FileUtils.writeFile(resolveResFile(uri.getPath()),bytes);
                webResourceResponse = new WebResourceResponse(fileContentType, "UTF-8", new ByteArrayInputStream(bytes));
            } else {
                response.close();
                throw new IOException("无法连接到服务器，请检查网络连接");
            }
        } catch (Exception e) {
            return null;
        }
        return webResourceResponse;
    }


    //对于文件的加载流程,通过管道流的形式返回前端
    public WebResourceResponse loadFileWebResourceResponse(final Uri uri) {
        WebResourceResponse webResourceResponse = null;
        try {
            String fileContentType = getFileContentType(uri);
            Request request = buildRequest(uri, fileContentType);
            final PipedOutputStream out = new PipedOutputStream();
            // The input end goes to WebView right away; the callback below fills the output end
            // later, on an OkHttp thread.
            PipedInputStream in = new PipedInputStream(out);
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    try {
                        // Closing the write end on failure lets the reader see end of stream
                        // instead of blocking on an empty pipe.
                        out.close();
                    } catch (Exception e1) {
                    }
                    Log.e(TAG, "请求失败时的处理逻辑" + uri + ",time：", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        byte[] bytes;
                        try {
                            bytes = response.body().bytes();
                        } catch (IOException e) {
                            // A body cut off mid-read closes the pipe too, so the reader ends.
                            out.close();
                            throw e;
                        }
                        // write blocks whenever the pipe buffer is full until the reader drains
                        // it, so the body reaches the reader before the file is saved; close then
                        // marks end of stream.
                        out.write(bytes);
                        out.close();
                        FileUtils.writeFile(resolveResFile(uri.getPath()), bytes);


                    } else {
                        // 关闭流
                        out.close();
                        response.close();
                        // The pipe and response are closed first so the reader ends cleanly; the
                        // exception is thrown on the OkHttp callback thread, not to the caller of
                        // loadFileWebResourceResponse.
                        throw new IOException("请求失败，处理错误响应码");
                    }
                }
            });
            // This response is returned before the request finishes, and its stream yields data as
            // the callback writes it.
            webResourceResponse = new WebResourceResponse(fileContentType, "UTF-8", in);


        } catch (Exception e) {
            return null;
        }
        return webResourceResponse;
    }


    //通过httpUrlConnection 实现加载文件
    public byte[] loadFile1(final Uri uri) {
        byte[] result = null;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(uri.toString());
            String fileContentType = getFileContentType(uri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            if (fileContentType != null) {
                conn.setRequestProperty("Content-Type", fileContentType);

            }
            conn.setRequestProperty("origin", "Access-Control-Allow-Origin:*");
            conn.setConnectTimeout(5000);
            // getRequestProperties must be read before connect(), because it throws
            // IllegalStateException once the connection is made.
            getRequestHeader(conn);
            conn.connect();
            int code = conn.getResponseCode();
            Log.w(TAG, "Network loading==>" + code + ",url:" + uri.getPath());
            // Only status 200 yields bytes; any other code leaves result null.
            if (code == HttpURLConnection.HTTP_OK) {
                getResponseHeader(conn);

                inputStream = conn.getInputStream();

                // The body is unwrapped by hand only when Content-Encoding is exactly "gzip".
                if ("gzip".equals(conn.getContentEncoding())) {
                    inputStream = new GZIPInputStream(inputStream);
                }

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();//创建输出流
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                    outputStream.write(buffer, 0, len);//将读取的输入流写入到输出流
                }

                result = outputStream.toByteArray();
                outputStream.close();
                // result is assigned before the file write, so a failed write still returns the
                // downloaded bytes, unlike in loadFile.
                FileUtils.writeFile(resolveResFile(uri.getPath()), result);

            }
        } catch (Exception e) {
        } finally {

        if (conn != null) {
            if (inputStream != null) {
                try {
                    inputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            conn.disconnect();
        }
        }
        return result;
    }

    /** The OkHttp loaders' request: Content-Type only when the type is known, as loadFile1 sends it. */
    private static Request buildRequest(Uri uri, String fileContentType) throws IOException {
        Request.Builder builder = new Request.Builder().url(new URL(uri.toString()));
        if (fileContentType != null) {
            builder.header("Content-Type", fileContentType);
        }
        return builder.header("origin", "Access-Control-Allow-Origin:*").build();
    }

    private static File resolveResFile(String path) throws IOException {
        path = path.replaceFirst(Pattern.quote(ResourcesManager.DIR), "");
        File base = new File(ResourcesManager.RES_PATH + File.separator).getCanonicalFile();
        File target = new File(ResourcesManager.RES_PATH + path);
        String basePath = base.getPath();
        // The trailing separator makes the prefix test match whole directory names only; for
        // example, a base of /data/res does not match /data/res2/x.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // Canonicalizing resolves ".." segments and links, so a request path such as "/../x" lands
        // outside the base and throws before any file is written.
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("invalid resource path: " + path);
        }
        return target;
    }

    /* 对 gzip 编码的数据进行解压 */
    public static byte[] unGZip(InputStream is) {
        byte[] data = null;
        try {
            GZIPInputStream gunzip = new GZIPInputStream(is);
            byte[] buffer = new byte[1024];
            int offset = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads the decompressed stream in 1024-byte chunks until end of stream; on any
            // failure, the stack trace is printed and null is returned.
            while ((offset = gunzip.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, offset);
            }

            data = baos.toByteArray();

            baos.flush();
            baos.close();

            gunzip.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }


    private  String getRequestHeader(HttpURLConnection conn) {
        //获取所有请求头
        Map<String, List<String>> requestHeader = conn.getRequestProperties();

        // key 请求头字段类型 ，value 请求头内容
        Iterator<String> it = requestHeader.keySet().iterator();
        StringBuilder requestBuf = new StringBuilder();
        while (it.hasNext()) {
            String key = it.next();
            String value = conn.getRequestProperty(key);
            requestBuf.append(key + ":" + value + "\n");
        }
        return requestBuf.toString();
    }

    private  String getResponseHeader(HttpURLConnection conn) {
        // Header fields are read by index from 0 to the map size minus one; index 0 commonly holds
        // the status line with a null key.
        int lth = conn.getHeaderFields().size();//为了遍历服务器返回的头信息

        StringBuilder backBuf = new StringBuilder();

        for (int i = 0; i < lth; i++) {
            String key = conn.getHeaderFieldKey(i);
            String value = conn.getHeaderField(i);
            backBuf.append(key + ":" + value + "\n");

        }
        return backBuf.toString();
    }

    public static void dispose(){
        // Only drops the static reference; code that already holds the instance keeps using it and
        // its client.
        sOkHttpManager=null;
    }

}
