/*
 * Shows an update prompt in a dialog that cannot be cancelled, and acts as the view for a
 * VersionUpdatePresenter built from the same CheckVersionRsp. The constructor first inflates the
 * layout, then creates the presenter, asks it to set up the dialog and wraps the layout in a
 * Dialog. The download callbacks switch the layout between the info screen, a progress screen and
 * a result message. mStates records which action the left button takes next. Callers must register
 * an OnItemClickListenter before the user can click, and call showDialog to display the dialog.
 */
package cn.weldabex.wcsf.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.weldabex.wcsf.R;
import cn.weldabex.wcsf.contract.VersionUpdateContract;
import cn.weldabex.wcsf.model.VersionUpdateModel;
import cn.weldabex.wcsf.net.rsp.CheckVersionRsp;
import cn.weldabex.wcsf.presenter.VersionUpdatePresenter;
import cn.weldabex.wcsf.utils.CommonUtil;

public class UpdateDialog implements View.OnClickListener, VersionUpdateContract.view {
    /**
     * Left-button modes: START hands the click to the registered listener, DONE installs the APK
     * and FAIL restarts the download (see resetLeftItemClick).
     */
    private static final int DOWNLOAD_START = 1;
    private static final int DOWNLOAD_DONE = 2;
    private static final int DOWNLOAD_FAIL = 3;
    private Context mContext;
    private Dialog mDialog;
    private View mDialogView;
    private View mLeftView, mRightView;
    private TextView mLeftBtn, mRightBtn;
    private OnItemClickListenter mOnItemClickListenter;
    private VersionUpdateContract.presenter mUpdataPresenter;
    private View mUpdataContentView, mUpdataView, mUpdataInfoView, mUpdataBottomView;
    private TextView mUpdataContentTv;
    private TextView mAlbumVerTv, mAlbumDescTv;
    private View mProgressView;
    private ProgressBar mProgressBar;
    private TextView mProgressTv;
    /**
     * Starts in DOWNLOAD_START, so the first left click goes to the listener unless showDialog was
     * called with forceupdate true.
     */
    private int mStates = DOWNLOAD_START;

    /**
     * initView must run before initUpdate, because initUpdate gives this object to the presenter
     * as its view and the view fields are only assigned in initView.
     */
    public UpdateDialog(Context mContext, CheckVersionRsp bean) {
        this.mContext = mContext;
        initView();
        initUpdate(bean);
    }

    private void initView() {
        // Inflated with a null parent; setContentView in initUpdate attaches the layout to the
        // Dialog later.
        mDialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_album_updata_dialog_view, null);
        mUpdataContentView = mDialogView.findViewById(R.id.album_dialog_updata_default_layout);
        mUpdataContentTv = mDialogView.findViewById(R.id.album_dialog_updata_content);
        mUpdataView = mDialogView.findViewById(R.id.album_dialog_updata_layout);
        mUpdataInfoView = mDialogView.findViewById(R.id.album_dialog_updata_info_layout);
        mAlbumVerTv = mDialogView.findViewById(R.id.album_dialog_updata_ver);
        mAlbumDescTv = mDialogView.findViewById(R.id.album_dialog_updata_des);
        mProgressView = mDialogView.findViewById(R.id.album_dialog_updata_pros_layout);
        mProgressBar = mDialogView.findViewById(R.id.album_dialog_updata_prosbar);
        mProgressTv = mDialogView.findViewById(R.id.album_dialog_updata_protv);
        mUpdataBottomView = mDialogView.findViewById(R.id.album_dialog_bottom_layout);
        mLeftView = mDialogView.findViewById(R.id.album_dialog_leftView);
        mRightView = mDialogView.findViewById(R.id.album_dialog_rightView);
        mLeftBtn = mDialogView.findViewById(R.id.album_dialog_leftbtn);
        mRightBtn = mDialogView.findViewById(R.id.album_dialog_rightbtn);
        // Both button areas become focusable, so key focus can reach them as well as touch;
        // setFocusableInTouchMode(true) also makes the right area focusable.
        mLeftView.setFocusable(true);
        mRightView.setFocusableInTouchMode(true);
        mLeftView.setOnClickListener(this);
        // The focused label gets the dialogCancle color and the unfocused one gets
        // versionLoadLeft; the right area uses the same pair.
        mLeftView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mLeftBtn.setTextColor(mContext.getResources().getColor(R.color.dialogCancle));
                } else {
                    mLeftBtn.setTextColor(mContext.getResources().getColor(R.color.versionLoadLeft));
                }

            }
        });
        mRightView.setOnClickListener(this);
        mRightView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mRightBtn.setTextColor(mContext.getResources().getColor(R.color.dialogCancle));
                } else {
                    mRightBtn.setTextColor(mContext.getResources().getColor(R.color.versionLoadLeft));
                }
            }
        });
    }

    private void initUpdate(CheckVersionRsp bean) {
        // mDialog is still null while setDialog runs; none of the contract's view methods use it,
        // so those calls only touch the inflated views.
        mUpdataPresenter = new VersionUpdatePresenter(mContext, this, bean);
        mUpdataPresenter.setDialog();
        mDialog = new Dialog(mContext, R.style.loading_dialog);
        // Because it is not cancelable, the back key does not close it; hideDialog dismisses it.
        mDialog.setCancelable(false);
        mDialog.setContentView(mDialogView);
    }


    public boolean isForceupdate() {
        return mUpdataPresenter.isForceupdate();
    }

    /**
     * The value is set on the bar and printed as given with a percent sign, so 42 shows "42%".
     * total is not used here, so the text reads as a percentage only if the caller passes one.
     */
    public void setUpDataProgressBar(int progress, long total) {
        mProgressBar.setProgress(progress);
        mProgressTv.setText(progress + "%");
    }

    /**
     * When forced, the right ("later") area is hidden and the left button is the only choice.
     * Visibility is updated even if the dialog is already showing, but the label and state change
     * below only happen when it is not showing.
     */
    public void showDialog(boolean forceupdate) {
        if (forceupdate) {
            mRightView.setVisibility(View.GONE);
        } else {
            mRightView.setVisibility(View.VISIBLE);
        }
        if (mDialog != null && !mDialog.isShowing()) {
            showDialogByApk(forceupdate);
            // Focus is requested on the root before showing, so key navigation has a starting
            // point inside the dialog.
            mDialogView.requestFocus();
            mDialog.show();
        }
    }

    /**
     * For a forced update this puts the left button into install mode with install labels, so a
     * left click calls installApk on the presenter instead of the listener. Otherwise the state
     * and labels stay as they are.
     */
    private void showDialogByApk(boolean forceupdate) {
        if (forceupdate) {
            mStates = DOWNLOAD_DONE;
            mLeftBtn.setText("立即安装");
            mRightBtn.setText("稍后安装");
        }
    }

    public void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private boolean isShowing() {
        if (mDialog != null) {
            return mDialog.isShowing();
        }
        return false;
    }

    public interface OnItemClickListenter {
        void onLeftItemClick(View view);

        void onRightItemClick(View view);
    }

    public void setOnItemClickListenter(OnItemClickListenter listenter) {
        this.mOnItemClickListenter = listenter;
    }

    /**
     * Only forwards to the presenter; this class reacts to the download through its onStart,
     * onProgress, onFailure and onDone methods.
     */
    public void download() {
        mUpdataPresenter.startDownload();
    }


    /**
     * During a download the info block and the button bar are hidden and only the progress block
     * shows. Neither button can be clicked until the done or fail view brings the bar back.
     */
    private void showDownloadView() {
        mUpdataView.setVisibility(View.VISIBLE);
        mUpdataInfoView.setVisibility(View.GONE);
        mUpdataContentView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        mUpdataBottomView.setVisibility(View.GONE);

    }

    /**
     * Replaces the progress view with a message and restores the buttons; DOWNLOAD_DONE makes the
     * next left click install the APK.
     */
    public void showDownloadDoneView() {
        mUpdataContentView.setVisibility(View.VISIBLE);
        mUpdataInfoView.setVisibility(View.GONE);
        mUpdataView.setVisibility(View.GONE);
        mUpdataBottomView.setVisibility(View.VISIBLE);
        mUpdataContentTv.setText("已下载完成，是否立即安装");
        mLeftBtn.setText("立即安装");
        mRightBtn.setText("稍后安装");
        mStates = DOWNLOAD_DONE;
    }


    /**
     * Same layout as the done view, but DOWNLOAD_FAIL makes the next left click start the download
     * again.
     */
    public void showDownloadFailView() {
        mUpdataContentView.setVisibility(View.VISIBLE);
        mUpdataInfoView.setVisibility(View.GONE);
        mUpdataView.setVisibility(View.GONE);
        mUpdataBottomView.setVisibility(View.VISIBLE);
        mUpdataContentTv.setText("下载失败，是否重新下载");
        mLeftBtn.setText("立即下载");
        mRightBtn.setText("稍后下载");
        mStates = DOWNLOAD_FAIL;
    }


    @Override
    public void installApk() {
        CommonUtil.installApk(mContext, VersionUpdateModel.APK_PATH);
    }

    @Override
    public void showDialog(String version, String desc) {
        mAlbumVerTv.setText(String.format("发现新版本 V%s", version));
        mAlbumDescTv.setText(desc);

    }

    @Override
    public void onStart() {
        showDownloadView();
    }

    @Override
    public void onProgress(int currentSize, long totalSize) {
        setUpDataProgressBar(currentSize, totalSize);
    }

    @Override
    public void onFailure(String err) {
        if ("notPermissions".equals(err)) {
            CommonUtil.openStoragePermissions((Activity) mContext);
        } else if ("notUrl".equals(err)) {
            showDownloadFailView();
        } else {
            showDownloadFailView();
        }
    }

    @Override
    public void onDone() {
        showDownloadDoneView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.album_dialog_leftView) {
            resetLeftItemClick(v);
        } else if (id == R.id.album_dialog_rightView) {
            // The right area always goes to the listener, so the listener must already be set or
            // this throws a NullPointerException.
            mOnItemClickListenter.onRightItemClick(v);
        }
    }

    private void resetLeftItemClick(View v) {
        // In DOWNLOAD_START the listener must also be set; the other two states call the presenter
        // directly.
        if (mStates == DOWNLOAD_START) {
            mOnItemClickListenter.onLeftItemClick(v);
        } else if (mStates == DOWNLOAD_DONE) {
            mUpdataPresenter.installApk();
        } else if (mStates == DOWNLOAD_FAIL) {
            mUpdataPresenter.startDownload();
        }
    }
}
