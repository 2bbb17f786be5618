/*
 * Re-declares the DownloadTask callback methods in the utils package and adds nothing to them.
 */
package cn.weldabex.wcsf.utils;

import cn.weldabex.wcsf.net.DownloadTask;

public interface DownloadCallback extends DownloadTask.DownloadCallback {
    void onStart();

    void onProgress(int progress, long speed);

    void onFailure(String msg);

    void onDone();


}
