/*
 * Defines the download-and-install exchange: the presenter prepares dialog text, starts downloads
 * and installs, and the view gets start, progress, failure and completion callbacks and shows
 * version details.
 */
package cn.weldabex.wcsf.contract;

public interface VersionUpdateContract {
    interface view {
        //开始下载
        void onStart();

        //更新一个下载进度
        void onProgress(int currentSize, long totalSize);

        //下载失败
        void onFailure(String err);

        //安装APK
        void installApk();

        //下载完毕回调
        void onDone();

        void showDialog(String version, String desc);
    }

    interface presenter {
        void setDialog();

        void startDownload();

        void installApk();

        boolean isForceupdate();
    }
}
