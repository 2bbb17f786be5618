/*
 * Downloads one URL into a local file on a background thread and reports progress and outcome to
 * an optional callback on the UI thread. The constructor fixes the target file and builds a client
 * with 60-second connect and read timeouts. execute() then runs three steps in order: onPreExecute
 * records the start time and calls onStart; doInBackground runs the request synchronously and
 * streams the body through saveFile; onPostExecute calls onDone or onFailure. While saving, each
 * chunk publishes a (bytes so far, total) pair, and onProgressUpdate turns that pair into a
 * percentage and an average speed since the start.
 */
package cn.weldabex.wcsf.net;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends AsyncTask<Void, Long, Boolean> {


    private String url;

    private File target;

    private OkHttpClient okHttpClient;

    private DownloadCallback downloadCallback;


    /**
     * Start time in milliseconds, set in onPreExecute; every speed figure is averaged from this
     * moment.
     */
    private long previousTime;


    public DownloadTask(String url, DownloadCallback downloadCallback) {

        String fileName = url.substring( url.lastIndexOf("/"));


        String path = Environment.getExternalStorageDirectory().getPath()
                + "/CloudNurse/download/" + fileName;
        this.url = url;
        this.target = new File(path);

        this.downloadCallback = downloadCallback;
        this.okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }



    public DownloadTask(String url, File target, DownloadCallback downloadCallback) {
        this.url = url;
        this.target = target;

        this.downloadCallback = downloadCallback;
        this.okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        previousTime = System.currentTimeMillis();


        if (downloadCallback != null){
            downloadCallback.onStart();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result){
            if (downloadCallback != null)
                downloadCallback.onDone();
        }else {
            if (downloadCallback != null)
                downloadCallback.onFailure("failure");
        }

    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        if (downloadCallback != null && values != null && values.length >= 2){

            // values[0] is the running byte count and values[1] the declared total, as passed by
            // publishProgress in saveFile.
            long bytesDownloaded = values[0];

            //计算已经下载的百分比
            int percent = values[1] > 0 ? (int) (bytesDownloaded * 100.0f / values[1]) : 0;


            //计算下载速度
            long intervalTime = (System.currentTimeMillis() - previousTime) / 1000;
            if (intervalTime == 0){
                intervalTime++;
            }
            long speed = bytesDownloaded / intervalTime;
            downloadCallback.onProgress(percent, speed);
        }

    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Request request = new Request.Builder().url(url).build();

        boolean isSuccess = false;
        try {
            Response response = okHttpClient.newCall(request).execute();
            // contentLength is -1 when the server sends no length.
            long totLength = response.body().contentLength();
            saveFile(response);
            // 出错的应答不算成功；分块传输时长度未知（-1）
            if (response.isSuccessful() && (totLength == -1 || totLength == target.length())) {
                isSuccess = true;
            }
        } catch (Exception e) {
            // Any exception, including an IOException from saveFile, leaves isSuccess false, so
            // onPostExecute reports failure.
            e.printStackTrace();
        }
        return isSuccess;
    }


    public String saveFile(Response response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;

        try {
            is = response.body().byteStream();
            long total = response.body().contentLength();

            // Creates missing parent folders; FileOutputStream then truncates any existing file at
            // the target.
            target.getParentFile().mkdirs();
            fos = new FileOutputStream(target);

            long sum = 0;
            while ((len = is.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);

                //publishProgress 方法会调用onProgressUpdate方法，我们可以在此方法中做ui的更新
                if (downloadCallback != null){
                    // Runs once per read of up to 2048 bytes; AsyncTask delivers these updates to
                    // onProgressUpdate on the UI thread.
                    publishProgress(sum, total);
                }

            }
            fos.flush();
            return target.getAbsolutePath();
        } finally {
            // Close errors are swallowed, so an exception thrown inside the try is the one that
            // propagates.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * All four methods are called from AsyncTask's UI-thread hooks. onProgress receives a
     * percentage from 0 to 100 and a speed in bytes per second.
     */
    public interface DownloadCallback{
        void onStart();

        void onProgress(int progress, long speed);

        void onFailure(String msg);

        void onDone();


    }

}
