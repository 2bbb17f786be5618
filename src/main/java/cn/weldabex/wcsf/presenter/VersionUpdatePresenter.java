/*
 * Connects the update dialog view to a model built from a version-check response. setDialog fills
 * the dialog with the model's version and description. startDownload relays each download event
 * from the model to the matching view method unchanged. installApk asks the model to install and
 * lets it signal back through UpdataCallBack, after which the view's installApk runs.
 */
package cn.weldabex.wcsf.presenter;

import android.content.Context;

import cn.weldabex.wcsf.contract.VersionUpdateContract;
import cn.weldabex.wcsf.model.VersionUpdateModel;
import cn.weldabex.wcsf.net.rsp.CheckVersionRsp;
import cn.weldabex.wcsf.utils.DownloadCallback;

/**
 * 版本更新presenter
 */

public class VersionUpdatePresenter implements VersionUpdateContract.presenter {

    private VersionUpdateModel mUpdataModel;

    private VersionUpdateContract.view mUpdataView;

    public VersionUpdatePresenter(Context context, VersionUpdateContract.view mUpdataView, CheckVersionRsp checkVersionRsp) {
        // The model receives the context and the check response; the force flag, version and
        // description all come from it.
        mUpdataModel = new VersionUpdateModel(context, checkVersionRsp);
        this.mUpdataView = mUpdataView;
    }

    @Override
    public boolean isForceupdate() {
        return mUpdataModel.isForceupdate();
    }


    @Override
    public void setDialog() {
        mUpdataView.showDialog(mUpdataModel.getVersion(), mUpdataModel.getDesc());
    }

    @Override
    public void startDownload() {
        mUpdataModel.startDownload(new DownloadCallback() {
            @Override
            public void onStart() {
                mUpdataView.onStart();
            }

            @Override
            public void onProgress(int progress, long speed) {
                mUpdataView.onProgress(progress, speed);
            }

            @Override
            public void onFailure(String msg) {
                mUpdataView.onFailure(msg);
            }

            @Override
            public void onDone() {
                mUpdataView.onDone();
            }
        });
    }


    @Override
    public void installApk() {

        // When, or whether, callBack fires is decided by the model.
        mUpdataModel.installApk(new UpdataCallBack() {
            @Override
            public void callBack() {
                mUpdataView.installApk();
            }
        });
    }


    /**
     * One-method hook the model invokes to tell the presenter that installation has been handled.
     */
    public interface UpdataCallBack {
        void callBack();
    }
}
