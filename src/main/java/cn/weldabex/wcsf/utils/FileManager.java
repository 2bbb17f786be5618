/*
 * Downloads a URL into the default download folder and opens the result with a matching viewer. It
 * also builds shareable URIs and classifies file names by extension. downloadAndOpenFile uses the
 * two-argument DownloadTask constructor and, on success, rebuilds the same path to find the file,
 * then passes it with its suffix to openFile. openFile picks a MIME type from the name and starts
 * a view activity that is granted read access to the URI.
 */
package cn.weldabex.wcsf.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import cn.weldabex.wcsf.net.DownloadTask;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class FileManager {


    /**
     * 下载并打开文件
     */
    public static void downloadAndOpenFile(Context context, String url) {
        // These methods are called on the UI thread, so showing toasts here works; the context is
        // held until the download ends.
        DownloadTask.DownloadCallback callback = new DownloadTask.DownloadCallback() {
            @Override
            public void onStart() {
                Toast.makeText(context, "正在下载，请稍后...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int progress, long speed) {

            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(context, "下载失败，请联系管理员", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDone() {
                Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                // Repeats the path logic of DownloadTask's one-URL constructor; both must stay
                // identical for the file to be found.
                String fileName = url.substring(url.lastIndexOf("/"));

                String path = Environment.getExternalStorageDirectory().getPath()
                        + "/CloudNurse/download/" + fileName;
                File target = new File(path);
                // For "/report.pdf", getSuffix gives ".pdf"; openFile only checks that value for
                // blankness.
                openFile(context, target, FileManager.getSuffix(fileName));

            }
        };

        DownloadTask task = new DownloadTask(url, callback);
        task.execute();

    }

    /**
     * 打开文件
     */
    public static void openFile(Context context, File file, String mType) {
        // 检测文件是否存在
        if (file == null) {
            // A null or missing file returns silently, and no activity is started.
            return;
        }
        if (!file.exists()) {
            return;
        }
        String fileName = file.getName();
        //设置intent的Action属性
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory("android.intent.category.DEFAULT");

        Uri uri = createUri(context, file);

        // 如果该文件类型不匹配就用通用文本类型打开
        if (!StringUtils.isBlank(mType)) {
            // Matching is by name only and is case-sensitive, so "a.docx" maps to msword while
            // "A.PDF" falls through to text/plain. A blank mType is passed to the intent
            // unchanged.
            if (isImage(fileName)) {
                mType = "image/*";
            } else if (isWord(fileName)) {
                mType = "application/msword";
            } else if (isExcel(fileName)) {
                mType = "application/vnd.ms-excel";
            } else if (isPowerPoint(fileName)) {
                mType = "application/vnd.ms-powerpoint";
            } else if (isVideo(fileName)) {
                mType = "video/*";
            } else if (isRarOrZip(fileName)) {
                mType = "application/x-gzip";
            } else if (isPdf(fileName)) {
                mType = "application/pdf";
            } else {
                //默认用通用文本类型打开
                mType = "text/plain";
            }
        }
        //设置intent的data和Type属性。
        intent.setDataAndType(uri, mType);
        // setFlags replaces any earlier flags, so the read grant must be added after it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //跳转
        context.startActivity(intent);
    }

    /**
     * 创建 uri
     */
    public static Uri createUri(Context context, File file) {
        Uri uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            uri = FileProvider.getUriForFile(context, "cn.weldabex.wcsf.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    /**
     * 文件类型匹配
     */
    public static Boolean isImage(String name) {
        if (StringUtils.isEmpty(name)) return false;
        // Needs at least one character before the dot and a lowercase extension: "a.jpeg" matches,
        // while "a.JPG" and ".png" do not. Each matcher below follows the same rule.
        Pattern pattern = Pattern.compile("^.+\\.((jpe?g)|(png)|(gif))$");
        return pattern.matcher(name).find();
    }

    public static Boolean isVideo(String name) {
        if (StringUtils.isEmpty(name)) return false;
        Pattern pattern = Pattern.compile("^.+\\.((mp4)|(wmv)|(avi))$");
        return pattern.matcher(name).find();
    }

    public static Boolean isPdf(String name) {
        if (StringUtils.isEmpty(name)) return false;
        Pattern pattern = Pattern.compile("^.+\\.pdf$");
        return pattern.matcher(name).find();
    }

    public static Boolean isAudio(String name) {
        if (StringUtils.isEmpty(name)) return false;
        Pattern pattern = Pattern.compile("^.+\\.((amr)|(mp3)|(aac)|(ogg))$");
        return pattern.matcher(name).find();
    }

    public static Boolean isExcel(String name) {
        if (StringUtils.isEmpty(name)) return false;
        Pattern pattern = Pattern.compile("^.+\\.xlsx?$");
        return pattern.matcher(name).find();
    }

    public static Boolean isWord(String name) {
        if (StringUtils.isEmpty(name)) return false;
        Pattern pattern = Pattern.compile("^.+\\.docx?$");
        return pattern.matcher(name).find();
    }

    public static Boolean isPowerPoint(String name) {
        if (StringUtils.isEmpty(name)) return false;
        Pattern pattern = Pattern.compile("^.+\\.pptx?$");
        return pattern.matcher(name).find();
    }

    public static Boolean isText(String name) {
        if (StringUtils.isEmpty(name)) return false;
        Pattern pattern = Pattern.compile("^.+\\.txt$");
        return pattern.matcher(name).find();
    }

    /**
     * Matches only ".rar" or ".zip" names.
     */
    public static Boolean isRarOrZip(String name) {
        if (StringUtils.isEmpty(name)) return false;
        Pattern pattern = Pattern.compile("^.+\\.((rar)|(zip))$");
        return pattern.matcher(name).find();
    }

    /**
     * Takes everything from the last dot, so "a.b.txt" gives ".txt". With no dot, substring(-1)
     * throws; that exception and one from a null name are both caught, and null is returned.
     */
    public static String getSuffix(String fileName) {
        String suffix = null;
        try {
            // 文件后缀名
            int idx = fileName.lastIndexOf('.');
            suffix = fileName.substring(idx);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return suffix;
    }
}
