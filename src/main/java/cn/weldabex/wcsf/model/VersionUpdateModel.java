/*
 * Keeps the version name, description and download URL from a CheckVersionRsp, and downloads to
 * and installs from one fixed APK file under external storage. The constructor reads the response
 * once. startDownload checks the URL and storage permission before handing off to DownloadRequest,
 * and reports problems to the callback as error strings.
 */
package cn.weldabex.wcsf.model;

import android.content.Context;
import android.os.Environment;

import cn.weldabex.wcsf.bean.ClientVersion;
import cn.weldabex.wcsf.net.rsp.CheckVersionRsp;
import cn.weldabex.wcsf.presenter.VersionUpdatePresenter;
import cn.weldabex.wcsf.utils.CommonUtil;
import cn.weldabex.wcsf.utils.DownloadCallback;
import cn.weldabex.wcsf.utils.DownloadRequest;

import java.io.File;

public class VersionUpdateModel {
    /**
     * Computed from the external storage root when the class loads, so APK_PATH is the same file
     * for every instance and for UpdateDialog.installApk.
     */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath() + "/CloudNurse";
    public static final String APK_PATH = SDCARD_PATH + "/download/cloudNurse.apk";
    private ClientVersion mClientVersion;
    private Context mContext;
    /**
     * They start as empty strings, so the getters return "" when the response has no data.
     */
    private String mVersionName = "", mVersionDesc = "", mVersionUrl = "";

    private String mApkPath = APK_PATH;

    public VersionUpdateModel(Context context, CheckVersionRsp bean) {
        this.mContext = context;
        init(bean);
    }

    public String getVersion() {
        return mVersionName;
    }

    public String getDesc() {
        return mVersionDesc;
    }

    public boolean isForceupdate() {
        // Concatenating with "" turns the flag into text whatever its type, so only a value that
        // prints exactly as 1 counts. A null flag becomes "null" and gives false.
        return (mClientVersion != null && "1".equals("" + mClientVersion.getForceupdate()));
    }

    private void init(CheckVersionRsp bean) {
        // bean itself must not be null; a null getData leaves the three strings empty.
        mClientVersion = bean.getData();
        if (mClientVersion != null) {
            // A null name becomes the text "null", while the description and URL are stored as
            // returned and may be null.
            mVersionName = "" + mClientVersion.getName();
            mVersionDesc = mClientVersion.getVdescribe();
            mVersionUrl = mClientVersion.getEnclosureUrl();
        }
    }

    public void startDownload(DownloadCallback callback) {
        // The URL is checked before the permission, so an invalid URL reports notUrl even when
        // permission is also missing.
        if (!CommonUtil.isUrl(mVersionUrl)) {
            callback.onFailure("notUrl");
            return;
        }
        if (CommonUtil.isHasStoragePermissions(mContext)) {
            DownloadRequest.download(mVersionUrl, new File(mApkPath), callback);
        } else {
            callback.onFailure("notPermissions");
        }
    }

    public void installApk(VersionUpdatePresenter.UpdataCallBack back) {
        CommonUtil.installApk(mContext, mApkPath);
        back.callBack();
    }
}
