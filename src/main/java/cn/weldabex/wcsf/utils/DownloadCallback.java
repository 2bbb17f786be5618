package cn.weldabex.wcsf.utils;

public interface DownloadCallback {
    void onStart();

    void onProgress(int progress, long speed);

    void onFailure(String msg);

    void onDone();


}
