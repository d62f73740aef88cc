/*
 * Locates game resources for the WebView: a request path is looked up first in the downloaded
 * resource directory, then in the app's bundled "cache/" assets, and network fetches are delegated
 * to OkHttpManager. The static fields are shared state that must be filled before ReadCacheStream
 * runs: DIR through setResIp, plus RES_PATH and mainActivity. It also deletes the app's cache and
 * files directories recursively.
 */
package com.welvivel.tafang;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.welvivel.tafang.ulit.FileUtils;
import com.welvivel.tafang.ulit.OkHttpManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Pattern;

public class ResourcesManager {
    public static String RES_IP;
    public static String DIR;
    public static MainActivity mainActivity;
    public static String RES_PATH;

    public static void setResIp(String ip) {
        RES_IP = ip;
        // DIR keeps the last segment of the address with its leading slash, so a value ending in
        // "/v2" gives "/v2".
        DIR = ip.substring(ip.lastIndexOf("/"));
    }

    public static InputStream ReadCacheStream(String path) {

        // Only the first literal occurrence of DIR is removed. For example, with DIR "/v2",
        // "/v2/res/a.png" becomes "/res/a.png", which is read from RES_PATH + "/res/a.png" or else
        // from the asset "cache/res/a.png".
        path = path.replaceFirst(Pattern.quote(DIR), "");
        String resURL = RES_PATH + path;
        if(!FileUtils.isFileExist(resURL)){
            //缓存目录中没有该文件时，从assets的cache目录读取
            AssetManager assetManager = mainActivity.getAssets();
            // Drops the leading slash, because asset paths are relative.
            path = path.substring(1, path.length());
            path = "cache/"+path;
            InputStream inputStream = null;
            try {
                inputStream = assetManager.open(path);
            } catch (Exception e) {
                //assets中也没有该文件
            }
            return inputStream;
        }else{
            try {
                File resFile = new File(resURL);
                return new FileInputStream(resFile);
            } catch (Exception e) {
                //读取失败时返回null
            }
        }

        return null;
    }

    public static WebResourceResponse loadNetworkFile(Uri url) {
        return OkHttpManager.getInstance().loadFile(url);
    }

    public static WebResourceResponse loadNetworkFileAsync(Uri url) {
        return OkHttpManager.getInstance().loadFileWebResourceResponse(url);
    }

    /**
     * Deletes the cache and files directories themselves along with their contents; any exception
     * is only printed.
     */
    public static void clearAppCache(Context context) {
        //清除cache和files资源。
        try {
            deleteDir(context.getCacheDir());
            deleteDir(context.getFilesDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works depth-first: children are deleted before their directory, and the first failure stops
     * the walk and returns false. A plain file is simply deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
