/*
 * Hosts the mobile web app in a WebView and bridges it to native phone features. The page calls
 * the methods marked @JavascriptInterface through the "push" object, and gets location results
 * back through a getLocationCallBack script call. File-chooser requests from the page are saved as
 * callbacks, served by the camera or a content picker, and completed in onActivityResult.
 * onPageFinished builds a stack of visited URLs, and onBackPressed walks back through it before
 * falling back to a press-twice-to-exit timer. On creation a presenter checks for a newer client
 * version; it answers in doUpdataVersion, which may need a storage permission round trip before
 * the update dialog appears.
 */
package cn.weldabex.wcsf.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.weldabex.wcsf.BuildConfig;
import cn.weldabex.wcsf.R;
import cn.weldabex.wcsf.bean.ClientVersion;
import cn.weldabex.wcsf.constant.Preferences;
import cn.weldabex.wcsf.constant.RequestCode;
import cn.weldabex.wcsf.constant.ResultCode;
import cn.weldabex.wcsf.constants.Constants;
import cn.weldabex.wcsf.contract.CheckVersionContract;
import cn.weldabex.wcsf.dialog.UpdateDialog;
import cn.weldabex.wcsf.net.rsp.CheckVersionRsp;
import cn.weldabex.wcsf.net.rsp.Location;
import cn.weldabex.wcsf.presenter.CheckVersionPresenter;
import cn.weldabex.wcsf.utils.CommonUtil;
import cn.weldabex.wcsf.utils.FileManager;
import cn.weldabex.wcsf.utils.FileUtils;
import cn.weldabex.wcsf.utils.PermissionUtils;
import cn.weldabex.wcsf.utils.SysTools;
import cn.weldabex.wcsf.utils.Utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;
import java.util.Stack;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Implements the version-check view, so CheckVersionPresenter reports its result back through
 * doUpdataVersion.
 */
public class WebViewActivity extends AppCompatActivity implements CheckVersionContract.view {

    private String BASE_URL_TEST_JS = "http://app.example/app1002/index.html";

    private String BASE_URL_LOCAL = "file:///android_asset/app/index.html";
    private String BASE_URL_LOCAL_DEMO = "file:///android_asset/address.html";

    private String BASE_URL_DEBUG = "https://app.example/app/index.html";
    private String BASE_URL_RELEASE = "https://app.example/app/index.html";

    /**
     * BuildConfig.DEBUG is false in the release build configuration, so the release URL is chosen;
     * both URLs are the same string here.
     */
    private final String APPURL = BuildConfig.DEBUG ? BASE_URL_DEBUG : BASE_URL_RELEASE;

    private WebView webView;
    /**
     * Callback for the legacy single-Uri chooser hook; onReceiveValue uses it only when
     * filePathCallback is null.
     */
    private ValueCallback<Uri> valueCallback = null;
    private ValueCallback<Uri[]> filePathCallback = null;
    /**
     * Remembered so onActivityResult can return the photo's file when the camera app sends back no
     * data URI.
     */
    private File takePicturePath = null;
    /**
     * True while the three-second exit countdown runs; a back press with an empty URL stack
     * finishes the activity only then.
     */
    private boolean exit = false;
    private CountDownTime countDownTimer = new CountDownTime(3 * 1000, 1000);
    /**
     * Stack of visited page URLs; its top is the current page, and onBackPressed pops it to find
     * the previous one.
     */
    private Stack<String> urls = new Stack<>();
    private Preferences preferences;
    private AMapLocationClient mLocationClient = null;
    private LocationManager locationManager;
    private String locationProvider = null;
    /**
     * Request code matched in onRequestPermissionsResult, where a denial closes the activity.
     */
    public static final int LOCATION_CODE = 301;

    private CheckVersionContract.presenter checkVersionPresenter;
    /**
     * Kept so startUpgrade can resume with the same version once the storage permission is
     * granted.
     */
    private ClientVersion mClientVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SysTools.adaptAllScreen(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        /*--
        *   版本更新://获取手机应用的当前版本号
        * */
        checkVersionPresenter = new CheckVersionPresenter(this, this);
        // Asynchronous check; its result arrives later in doUpdataVersion.
        checkVersionPresenter.checkVersion();

        webView = findViewById(R.id.web);

        // Exposes this activity to page script as "push"; only methods annotated
        // @JavascriptInterface are callable, for example push.tel("10086").
        webView.addJavascriptInterface(this, "push");

        preferences = new Preferences(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAppCacheEnabled(true);
        //自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        //自适应屏幕
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        // Geolocation data is stored in the app's private "database" directory.
        webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationEnabled(true);


        // All clients are installed before the first loadUrl call, so the first page load passes
        // through them.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Login pages are never recorded, so back navigation cannot return to them.
                if (!url.endsWith("toLogin")) {
                    // Tab pages replace the top of the stack rather than stack up. With [toHome,
                    // A], loading toOffice pops A and pushes toOffice, giving [toHome, toOffice].
                    if (!(url.endsWith("toHome") || url.endsWith("toOffice") || url.endsWith("toMe"))) {
                        // Other pages are pushed only onto a non-empty stack, so nothing is
                        // recorded until a tab page has loaded. Re-finishing the current top page,
                        // as after a back navigation, adds no duplicate.
                        if (!urls.empty() && !StringUtils.equals(urls.peek(), url)) {
                            urls.add(url);
                        }
                    } else {
                        if (!urls.empty()) {
                            urls.pop();
                        }
                        urls.add(url);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("tel:")) {
                        tel(url.replace("tel:", ""));
                        return true;
                    }
                    if (url.startsWith("sms:")) {
                        sms(url.replace("sms:", ""));
                        return true;
                    }
                    // Matches "uploaddir" anywhere after the first character; the file is
                    // downloaded and opened natively instead of being shown in the page.
                    if (url.indexOf("uploaddir") > 0) {
                        FileManager.downloadAndOpenFile(WebViewActivity.this, url);
                        return true;
                    }
                } catch (Exception e) {
                    // If a native handler throws, returning false lets the WebView try to load the
                    // URL itself.
                    return false;
                }
                // only the web app's own pages load here, where the bridge is; other sites open in the browser
                if (!url.startsWith(APPURL.substring(0, APPURL.indexOf('/', 8) + 1))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                if (!(url.indexOf("uploaddir") > 0 && url.indexOf("txt") > 0)) {
                    // Same-host pages load in this WebView, so the bridge and the URL stack keep
                    // working.
                    webView.loadUrl(url);
                }
                return true;
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e("onConsoleMessage", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Saved so takePicture, file and onActivityResult can later answer the page
                // through onReceiveValue.
                WebViewActivity.this.filePathCallback = filePathCallback;
                if (fileChooserParams != null) {
                    if (fileChooserParams.isCaptureEnabled()) {
                        takePicture();
                    } else {
                        // Only the first accept type is passed to the picker; a blank one falls
                        // back to any type.
                        if (StringUtils.isNotBlank(fileChooserParams.getAcceptTypes()[0])) {
                            file(fileChooserParams.getAcceptTypes()[0]);
                        } else {
                            file();
                        }
                    }
                } else {
                    file();
                }
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, APPURL.startsWith(origin), false);//注意个函数，第二个参数就是是否同意定位权限（只给本应用的网页），第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onReceivedIcon(WebView webView, Bitmap bitmap) {
                super.onReceivedIcon(webView, bitmap);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                WebViewActivity.this.valueCallback = valueCallback;
                if (StringUtils.isNotBlank(acceptType) && StringUtils.isNotBlank(capture)) {
                    takePicture();
                } else {
                    if (StringUtils.isNotBlank(acceptType)) {
                        file(acceptType);
                    } else {
                        file();
                    }
                }
            }
        });

        webView.loadUrl(APPURL);

        if (PermissionUtils.isOverM) {
            // getDenyPermissions returns only the permissions not yet granted, so the runtime
            // request is skipped when all are held.
            String[] permissions = PermissionUtils.getDenyPermissions(this, PermissionUtils.WRITE_EXTERNAL_STORAGE, PermissionUtils.READ_EXTERNAL_STORAGE, PermissionUtils.ACCESS_FINE_LOCATION, PermissionUtils.CAMERA, PermissionUtils.SEND_SMS, PermissionUtils.CALL_PHONE);
            if (ArrayUtils.isNotEmpty(permissions)) {
                AndPermission.with(this).runtime().permission(permissions)
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                // Only the first still-denied permission in this fixed order gets
                                // a toast, so the user sees one message per denial.
                                if (ContextCompat.checkSelfPermission(WebViewActivity.this, PermissionUtils.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    toast("您已拒绝文件写入权限");
                                } else if (ContextCompat.checkSelfPermission(WebViewActivity.this, PermissionUtils.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    toast("您已拒绝文件访问权限");
                                } else if (ContextCompat.checkSelfPermission(WebViewActivity.this, PermissionUtils.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    toast("您已拒绝定位权限");
                                } else if (ContextCompat.checkSelfPermission(WebViewActivity.this, PermissionUtils.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    toast("您已拒绝相机权限");
                                } else if (ContextCompat.checkSelfPermission(WebViewActivity.this, PermissionUtils.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                                    toast("您已拒绝短信权限");
                                } else if (ContextCompat.checkSelfPermission(WebViewActivity.this, PermissionUtils.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    toast("您已拒绝电话权限");
                                }
                            }
                        }).start();
            }
        }
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation location) {
                // An error code of 0 marks a successful fix; a failed fix sends nothing to the
                // page.
                if (null != location) {
                    //解析定位结果
                    if (location.getErrorCode() == 0) {
                        // The WebView must be driven from the UI thread, and the listener may be
                        // called on another thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Location locationInfo = new Location();
                                locationInfo.address = location.getAddress();
                                locationInfo.mLatitude = location.getLatitude();
                                locationInfo.mLongitude = location.getLongitude();
                                // The location is serialized to JSON and passed as a single-quoted
                                // string argument to the page's getLocationCallBack function.
                                webView.loadUrl("javascript:getLocationCallBack('" + new Gson().toJson(locationInfo) + "')");
                                // Stops after the first fix, so each getLoacation call from the
                                // page yields at most one callback.
                                mLocationClient.stopLocation();
                            }
                        });
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void getLoacation() {
        startLocation();
    }

    @JavascriptInterface
    public void bindPushAccount(String account) {
        // Binds the account to this device in XG push; unbindPushAccount removes it again.
        XGPushManager.bindAccount(this, account);
    }

    @JavascriptInterface
    public void unbindPushAccount(String account) {
        XGPushManager.delAccount(this, account);
    }

    @JavascriptInterface
    public void tel(String tel) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + tel);
        intent.setData(data);
        startActivity(intent);
    }

    @JavascriptInterface
    public void sms(String sms) {
        // An smsto: URI with ACTION_SENDTO opens a messaging app addressed to the given number.
        Uri uri = Uri.parse("smsto:" + sms);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.setData(uri);
        startActivity(sendIntent);
    }

    /**
     * Needs CAMERA. Without it, the pending chooser is answered with Uri.EMPTY so the page's
     * request still completes.
     */
    public void takePicture() {
        if (PermissionUtils.isGrantedPermission(this, PermissionUtils.CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file name is the current time in milliseconds, for example 1700000000000.jpg, in
            // the media directory.
            takePicturePath = new File(FileUtils.mediaDirectory(), System.currentTimeMillis() + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.createUri(this, takePicturePath));
            startActivityForResult(intent, RequestCode.TAKE_PICTURE);
        } else {
            toast("您当前没有授权相机权限");
            onReceiveValue(Uri.EMPTY);
        }
    }

    public void file(String type) {
        if (TextUtils.isEmpty(type)) {
            type = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream; the result
        // comes back with RequestCode.FILE.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, RequestCode.FILE);
    }

    public void file() {
        file("*/*");
    }

    /**
     * Turns a picker content URI into a URI for the underlying file path; KitKat and later resolve
     * it through getContentPath, older versions through the data column.
     */
    private Uri getUri(Uri uri) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Uri.fromFile(new File(Utils.getContentPath(this,uri)));
        }else {
            return Utils.createUri(this,new File(Utils.getDataColumn(this,uri,null,null)));
        }
    }

    private void onReceiveValue(Uri uri) {
        // The array callback wins whenever it is set; otherwise the single-Uri legacy callback
        // receives the value.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(new Uri[]{uri});
        } else {
            valueCallback.onReceiveValue(uri);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes CHOOSE_FILE and CHOOSE_IMAGE carry a file path under Constants.PATH; any
        // other result is read from the returned data URI.
        if (requestCode == RequestCode.FILE) {
            if (resultCode == ResultCode.CHOOSE_FILE) {
                if (data != null) {
                    final String path = data.getStringExtra(Constants.PATH);
                    onReceiveValue(Utils.createUri(this,new File(path)));
                } else {
                    // Data is null on this branch, so the chooser is answered with Uri.EMPTY.
                    onReceiveValue(data == null ? Uri.EMPTY : getUri(data.getData()));
                }
            } else if (resultCode == ResultCode.CHOOSE_IMAGE) {
                final String  path = data.getStringExtra(Constants.PATH);
                onReceiveValue(Utils.createUri(this,new File(path)));
            } else {
                onReceiveValue(data == null ? Uri.EMPTY : getUri(data.getData()));
            }
        } else {
            if (resultCode == RESULT_OK) {
                if (requestCode == RequestCode.TAKE_PICTURE) {
                    // Uses the data URI if the camera returned one; otherwise it uses the file
                    // given to the camera in takePicture.
                    onReceiveValue(data != null && data.getData() != null ? getUri(data.getData()) : Utils.createUri(this, takePicturePath));
                }
            } else {
                // Any cancelled or failed request still answers the chooser, with Uri.EMPTY.
                onReceiveValue(Uri.EMPTY);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (CollectionUtils.isNotEmpty(urls)) {
            urls.pop();
        }
        if (CollectionUtils.isNotEmpty(urls)) {
            // Reloading the new top does not push it again, because onPageFinished skips a URL
            // equal to the top and swaps a tab page in place.
            webView.loadUrl(urls.peek());
        } else {
            if (!exit) {
                startCountDown();
                toast("再次点击即可退出");
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and releasing the location client before super.onDestroy stops them
        // from calling back into a destroyed activity.
        stopCountDown();
        mLocationClient.onDestroy();
        super.onDestroy();
    }

    private void startCountDown() {
        countDownTimer.start();
    }

    private void stopCountDown() {
        countDownTimer.cancel();
    }

    /**
     * onTick sets exit while the three-second countdown runs, and onFinish clears it, so only a
     * second back press inside that window exits.
     */
    class CountDownTime extends CountDownTimer {

        public CountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            exit = true;
        }

        @Override
        public void onFinish() {
            exit = false;
        }
    }

    private void toast(String tip) {
        Toast.makeText(WebViewActivity.this, tip, Toast.LENGTH_LONG).show();
    }

    private void startLocation() {
        mLocationClient.startLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        /*--
         *   版本更新:申请权限回调
         * */
        if (requestCode == CommonUtil.REQUEST_EXTERNAL_STORAGE) {
            // The storage grant resumes the upgrade that doUpdataVersion deferred, using the saved
            // mClientVersion.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startUpgrade(mClientVersion);
            }
        }
        if (requestCode == LOCATION_CODE) {
            // Location needs the first two requested permissions to be granted; otherwise the
            // activity shows a toast and closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(WebViewActivity.this, "申请权限", Toast.LENGTH_LONG).show();
                startLocation();
            } else {
                //没有获取到权限做特殊处理
                Toast.makeText(WebViewActivity.this, "缺少权限", Toast.LENGTH_LONG).show();
                finish();
            }

        }
    }

    @Override
    public void doUpdataVersion(ClientVersion version) {
        if (version != null) {
            this.mClientVersion = version;
            String currentVersion = getLocalVersion(this);
            String newVersion = mClientVersion.getVersion();

            if (isLatestVersion(currentVersion, newVersion)) {
                return;
            }

            if (ContextCompat.checkSelfPermission(this, PermissionUtils.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                startUpgrade(mClientVersion);
            } else {
                CommonUtil.openStoragePermissions(this);
            }

        }
    }

    /**
     * 判断 当前版本是否最新
     */
    private boolean isLatestVersion(String currentVersion, String newVersion) {
        // Returns true when the installed version is the same as or newer than the offered one.
        // Missing segments count as 0, so "1.0" equals "1.0.0". For "1.0.4" against "1.0.10", 4 is
        // less than 10, so the result is false and an update is offered. A non-numeric segment or
        // null input also yields false.
        boolean status = false;
        try {
            // 逐段比较数字：1.0.10 比 1.0.9 新
            String[] currentVersionStr = currentVersion.split("\\.");
            String[] newVersionStr = newVersion.split("\\.");
            status = true;
            for (int i = 0; i < Math.max(currentVersionStr.length, newVersionStr.length); i++) {
                int current = i < currentVersionStr.length ? Integer.parseInt(currentVersionStr[i]) : 0;
                int last = i < newVersionStr.length ? Integer.parseInt(newVersionStr[i]) : 0;
                if (current != last) {
                    status = current > last;
                    break;
                }
            }
        }catch (Exception e) {
            status = false;
        }

        return status;
    }



    /**
     * Wraps the version in a CheckVersionRsp because UpdateDialog is built from a response object.
     */
    void startUpgrade(ClientVersion clientVersion) {
        if (clientVersion == null) return;
        final CheckVersionRsp resp = new CheckVersionRsp();
        resp.setData(clientVersion);
        final UpdateDialog updataDialogView = new UpdateDialog(this, resp);
        updataDialogView.setOnItemClickListenter(new UpdateDialog.OnItemClickListenter() {
            @Override
            public void onLeftItemClick(View view) {
                // The left button starts the download through the dialog.
                updataDialogView.download();
            }

            @Override
            public void onRightItemClick(View view) {
                // For a forced update, dismissing the dialog kills the app's process after 300 ms
                // instead of letting the user continue; otherwise the dialog is just hidden.
                if (updataDialogView.isForceupdate()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }, 300);

                } else {
                    updataDialogView.hideDialog();
                }
            }
        });
        updataDialogView.showDialog(false);

    }

    /**
     * 获取本地软件版本号
     */
    public static String getLocalVersion(Context ctx) {
        // Returns the manifest versionName, or an empty string when the package lookup fails.
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }
}
