/*
 * Static helpers that check URL syntax, check and request external storage permission, create
 * folders, and install a downloaded APK through a FileProvider URI.
 */
package cn.weldabex.wcsf.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class CommonUtil {


    /**
     * Both storage permissions are requested together under REQUEST_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS_STORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean isUrl(CharSequence value) {
        try {
            new URL(str(value));
            return true;
        } catch (MalformedURLException ignored) {
            return false;
        }
    }

    public static String str(CharSequence value) {
        return value == null ? null : value.toString();
    }




    /**
     * The request code the Activity receives back in onRequestPermissionsResult.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * 判断是否有sd卡权限
     */
    public static boolean isHasStoragePermissions(Context activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only write permission is checked.
        if (permission == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }

    /**
     * 创建文件夹
     */
    public static boolean makeDirs(File file) {
        // Returns false when the folder already exists, as well as when it cannot be created.
        return file.mkdirs();
    }


    /**
     * 安装下载好的apk
     */
    public static void installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        // The authority must match the FileProvider declared in the app manifest, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(context, "cn.weldabex.wcsf.fileprovider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);          //添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Ends the whole process immediately after handing off to the installer.
        System.exit(0);
    }

    public static void openStoragePermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity,PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
    }
}
