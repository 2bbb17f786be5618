/*
 * Starts a background download of a URL into a given file; a null or empty URL is ignored
 * silently, with no callback.
 */
package cn.weldabex.wcsf.utils;

import android.text.TextUtils;

import cn.weldabex.wcsf.net.DownloadTask;

import java.io.File;

public class DownloadRequest {


    public static void download(String url, File target, DownloadCallback downloadCallback){
        if (TextUtils.isEmpty(url)){
            return;
        }
        DownloadTask task = new DownloadTask(url, target, downloadCallback);
        // Each call needs a new task, because an AsyncTask instance can be executed only once.
        task.execute();
    }



}
