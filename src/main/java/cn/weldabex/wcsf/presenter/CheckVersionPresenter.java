/*
 * Asks the version model for the latest client version and passes a successful result to the view.
 * Start, completion and failure are only logged, so the view hears about successes alone.
 */
package cn.weldabex.wcsf.presenter;

import android.content.Context;
import android.util.Log;

import cn.weldabex.wcsf.bean.ClientVersion;
import cn.weldabex.wcsf.contract.CheckVersionContract;
import cn.weldabex.wcsf.model.CheckVersionModel;
import cn.weldabex.wcsf.net.callback.Callback;

/**
 * 检测版本presenter
 */

public class CheckVersionPresenter implements CheckVersionContract.presenter {

    private Context context;
    private CheckVersionModel checkVersionModel;
    private CheckVersionContract.view mView;
    private String TAG = "CheckVersionPresenter";

    public CheckVersionPresenter(Context context, CheckVersionContract.view mView) {
        this.context = context;
        this.mView = mView;
        // Each presenter owns its own model instance.
        checkVersionModel = new CheckVersionModel();
    }


    @Override
    public void checkVersion() {
        checkVersionModel.checkUpdate(new Callback<ClientVersion>() {
            @Override
            public void onStart() {
                Log.i(TAG, "onStart");
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "onComplete");
            }

            @Override
            public void onSuccess(ClientVersion data) {
                Log.v("fwling", "clientVersion-->" + data.toString());
                // Hands the fetched version to the view, which decides whether to prompt for an
                // update.
                mView.doUpdataVersion(data);

            }

            @Override
            public void onFailure(int status, String message) {
                // The status code is ignored and nothing reaches the view, so the user sees no
                // error.
                Log.e(TAG, "onFailure:" + message);
            }
        });
    }
}
