/*
 * Hosts bundled HTML pages in a WebView and bridges them to the phone. onCreate configures the
 * WebView, exposes this activity to page scripts as push, and requests missing permissions. File
 * inputs go through the chrome client to the camera or a picker, and onActivityResult returns the
 * result through onReceiveValue to the stored WebView callback. The urls stack, filled in
 * onPageFinished, drives back navigation, and the inner timer gates the double-press exit.
 */
package cn.weldabex.wcsf.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import cn.weldabex.wcsf.R
import cn.weldabex.wcsf.constant.Preferences
import cn.weldabex.wcsf.constant.RequestCode
import cn.weldabex.wcsf.constant.ResultCode
import cn.weldabex.wcsf.constants.Constants
import cn.weldabex.wcsf.net.RetrofitManager
import cn.weldabex.wcsf.net.entity.LocationSite
import cn.weldabex.wcsf.utils.FileManager
import cn.weldabex.wcsf.utils.FileUtils
import cn.weldabex.wcsf.utils.PermissionUtils
import cn.weldabex.wcsf.utils.SysTools
import cn.weldabex.wcsf.utils.Utils

import com.google.gson.Gson
import com.tencent.android.tpush.XGPushManager
import com.yanzhenjie.permission.AndPermission

import java.io.File
import java.util.Stack

import org.apache.commons.collections4.CollectionUtils
import org.apache.commons.lang3.ArrayUtils
import org.apache.commons.lang3.StringUtils

class MainActivity : AppCompatActivity() {

    companion object {
        private val URL = RetrofitManager.LOGIN_URL
    }

    /**
     * Target file of the current camera capture, set by takePicture and read back in
     * onActivityResult when the camera returns no data URI.
     */
    private var takePicturePath: File? = null
    /**
     * Chooser callbacks stored by the chrome client; onReceiveValue delivers to filePathCallback
     * when it is set and otherwise to valueCallback.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var valueCallback: ValueCallback<Uri>? = null
    private val countDownTimer = CountDownTimer()
    /**
     * True while the exit timer is ticking, meaning a back press now finishes the activity.
     */
    private var exit = false
    private lateinit var preferences: Preferences
    private var url : String? = null
    /**
     * In-app history of finished page URLs used by onBackPressed; tab pages replace the top entry
     * instead of stacking.
     */
    private val urls = Stack<String>()
    private val web by lazy { findViewById<WebView>(R.id.web) }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        SysTools.adaptAllScreen(window)
        super.onCreate(savedInstanceState)

        preferences = Preferences(this)
        setContentView(R.layout.activity_main)
        val settings = web.settings
        settings.defaultTextEncodingName = "UTF-8"
        // 允许与JS互动
        settings.javaScriptEnabled = true
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.databaseEnabled = true
        settings.domStorageEnabled = true
        settings.setAppCacheEnabled(true)
        settings.useWideViewPort = true
        settings.loadsImagesAutomatically = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.loadWithOverviewMode = true
        settings.setGeolocationDatabasePath(applicationContext.getDir("database", Context.MODE_PRIVATE).path)
        settings.setGeolocationEnabled(true)
        // Exposes the @JavascriptInterface methods of this activity to page scripts as the global
        // object push.
        web.addJavascriptInterface(this, "push")
        web.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Login pages are never recorded. A tab page swaps out the top entry, and any
                // other page is pushed only onto a non-empty stack whose top differs, so pages
                // before the first tab page are not tracked. Example: toHome then a detail page
                // gives [toHome, detail]; back pops detail and reloads toHome, which replaces
                // itself, leaving [toHome].
                if (!url!!.endsWith("toLogin")) {
                    if (url.endsWith("toHome") || url.endsWith("toOffice") || url.endsWith("toMe")) {
                        if (!urls.empty()) {
                            urls.pop()
                        }
                        urls.add(url)
                    } else if (!urls.empty() && !StringUtils.equals(urls.peek(), url)) {
                        urls.add(url)
                    }
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                try {
                    // Telephone and SMS links go to the bridge methods with the scheme removed,
                    // and links containing uploaddir are downloaded and opened by FileManager; an
                    // exception in any of these leaves the URL to the WebView.
                    if (url.startsWith("tel:")) {
                        tel(url.replace("tel:", ""))
                        return true
                    }
                    if (url.startsWith("sms:")) {
                        sms(url.replace("sms:", ""))
                        return true
                    }
                    if (url.indexOf("uploaddir") > 0) {
                        FileManager.downloadAndOpenFile(this@MainActivity, url)
                        return true
                    }
                } catch (e: Exception) {
                    return false
                }
                // only the app's own pages load here, where the bridge is; other sites open in the browser
                if (!url.startsWith("file:///android_asset/")) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                }
                if (url.indexOf("uploaddir") <= 0 || url.indexOf("txt") <= 0)
                    web.loadUrl(url)
                return true
            }

        }
        web.webChromeClient = object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                // Geolocation is granted, without remembering the choice, only when the requesting
                // origin is a prefix of the bundled address page URL.
                callback.invoke(origin, "file:///android_asset/address.html".startsWith(origin), false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                // The callback is kept for onActivityResult; a capture request opens the camera,
                // otherwise the picker is filtered by the first accepted MIME type, or all types
                // when that is blank or no params were given.
                this@MainActivity.filePathCallback = filePathCallback!!
                if (fileChooserParams != null) {
                    if (fileChooserParams.isCaptureEnabled) {
                        takePicture()
                    } else {
                        val s = fileChooserParams.acceptTypes[0]
                        if (StringUtils.isNotBlank(s)) {
                            file(s)
                        } else {
                            file()
                        }
                    }
                } else {
                    file()
                }
                return true
            }

            // Older entry point with a single-URI callback: a non-blank accept type together with
            // a non-blank capture opens the camera, otherwise the picker is used as in
            // onShowFileChooser.
            override fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String, capture: String) {
                this@MainActivity.valueCallback = valueCallback
                if (StringUtils.isNotBlank(acceptType) && StringUtils.isNotBlank(capture)) {
                    takePicture()
                } else if (StringUtils.isNotBlank(acceptType)) {
                    file(acceptType)
                } else {
                    file()
                }
            }

            override fun onReceivedIcon(view: WebView, icon: Bitmap) {
                super.onReceivedIcon(view, icon)
            }
        }
        web.loadUrl("file:///android_asset/address.html")

        if (PermissionUtils.isOverM) {
            // On Android M and later, only the permissions not yet granted from these six are
            // requested, and each one the user denies gets its own toast.
            val denyPermissions = PermissionUtils.getDenyPermissions(this, PermissionUtils.WRITE_EXTERNAL_STORAGE, PermissionUtils.READ_EXTERNAL_STORAGE, PermissionUtils.ACCESS_FINE_LOCATION, PermissionUtils.CAMERA, PermissionUtils.SEND_SMS, PermissionUtils.CALL_PHONE)
            if (ArrayUtils.isNotEmpty(denyPermissions)) {
                AndPermission.with(this).runtime().permission(*denyPermissions!!
                ).onDenied { permissions ->
                    for (permission in permissions) {
                        if (StringUtils.equals(permission, PermissionUtils.WRITE_EXTERNAL_STORAGE)) {
                            toast("您已拒绝文件写入权限")
                            continue
                        }
                        if (StringUtils.equals(permission, PermissionUtils.READ_EXTERNAL_STORAGE)) {
                            toast("您已拒绝文件访问权限")
                            continue
                        }
                        if (StringUtils.equals(permission, PermissionUtils.ACCESS_FINE_LOCATION)) {
                            toast("您已拒绝定位权限")
                            continue
                        }
                        if (StringUtils.equals(permission, PermissionUtils.CAMERA)) {
                            toast("您已拒绝相机权限")
                            continue
                        }
                        if (StringUtils.equals(permission, PermissionUtils.SEND_SMS)) {
                            toast("您已拒绝短信权限")
                            continue
                        }
                        if (StringUtils.equals(permission, PermissionUtils.CALL_PHONE)) {
                            toast("您已拒绝电话权限")
                        }
                    }
                }.start()
            }
        }
    }

    @JavascriptInterface
    fun bindPushAccount(account: String) {
        XGPushManager.bindAccount(this, account)
    }

    @JavascriptInterface
    fun unbindPushAccount(account: String) {
        XGPushManager.delAccount(this, account)
    }

    @JavascriptInterface
    fun getLoacation() {
        Log.v("jsbridge", "getLoacation-exec")
        // Script bridge calls arrive off the UI thread, so loadUrl is posted with runOnUiThread.
        // With no known location both fields stay null, and Gson drops null fields by default, so
        // the page gets an empty object.
        val l = getLastKnownLocation()
        val site = LocationSite()
        site.longitude = l?.longitude
        site.latitude = l?.latitude
        val siteJson = Gson().toJson(site)
        runOnUiThread { web.loadUrl("javascript:getLocationCallBack(" + siteJson + ")") }
    }

    @JavascriptInterface
    fun getLoacation2() {
        Log.v("jsbridge", "getLoacation2-exec")
        runOnUiThread { web.loadUrl("javascript:getLocationCallBack(\"getLocationCallBack\")") }
    }

    fun takePicture() {
        // Without camera permission the stored chooser callback is answered with an empty URI at
        // once so the page is not left waiting.
        if (!PermissionUtils.isGrantedPermission(this, PermissionUtils.CAMERA)) {
            toast("您当前没有授权相机权限")
            onReceiveValue(Uri.EMPTY)
            return
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The photo goes to a new file named by the current time in milliseconds under the media
        // directory, and the camera writes to the URI built from it.
        takePicturePath = File(FileUtils.mediaDirectory, "${System.currentTimeMillis()}.jpg")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.createUri(this, takePicturePath!!))
        startActivityForResult(intent, RequestCode.TAKE_PICTURE)
    }

    /**
     * Opens a content picker limited to openable items of the given MIME type, all types by
     * default; the result arrives under RequestCode.FILE.
     */
    fun file(acceptType: String = "*/*") {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = acceptType
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, RequestCode.FILE)
    }

    @JavascriptInterface
    fun tel(telNum: String) {
        // ACTION_CALL places the call directly rather than opening the dialer, which needs the
        // CALL_PHONE permission requested in onCreate.
        val intent = Intent(Intent.ACTION_CALL)
        val data = Uri.parse("tel:$telNum")
        intent.data = data
        startActivity(intent)
    }

    @JavascriptInterface
    fun sms(telNum: String) {
        // Opens a messaging app with the number filled in as recipient; nothing is sent
        // automatically.
        val uri = Uri.parse("smsto:$telNum")
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        intent.data = uri
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For picker requests, the two custom result codes carry a file path extra, and any other
        // result uses the returned data URI or an empty URI when no data came back.
        if (requestCode == RequestCode.FILE) {
            if (resultCode == ResultCode.CHOOSE_FILE) {
                if (data != null) {
                    val stringExtra = data.getStringExtra(Constants.PATH)
                    onReceiveValue(Utils.createUri(this, File(stringExtra)))
                } else {
                    onReceiveValue(Uri.EMPTY)
                }
                return
            } else if (resultCode == ResultCode.CHOOSE_IMAGE) {
                val stringExtra = data!!.getStringExtra(Constants.PATH)
                onReceiveValue(Utils.createUri(this, File(stringExtra)))
                return
            }
            onReceiveValue(if (data == null) Uri.EMPTY else getUri(data.data))
            return
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.TAKE_PICTURE) {
                onReceiveValue(if (data?.data == null) Utils.createUri(this, takePicturePath!!) else getUri(data.data))
                return
            }
            return
        } else {
            onReceiveValue(Uri.EMPTY)
            return
        }
    }

    private fun getUri(uri: Uri): Uri {
        // From KitKat on, the content URI is resolved to a file path and returned as a file URI;
        // earlier versions read the path from the data column and build the URI through
        // Utils.createUri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Uri.fromFile(File(Utils.getContentPath(this, uri)!!))
        } else {
            return Utils.createUri(this, File(Utils.getDataColumn(this, uri)))
        }
    }

    private fun onReceiveValue(uri: Uri) {
        if (filePathCallback != null) {
            filePathCallback!!.onReceiveValue(arrayOf<Uri>(uri))
        } else {
            valueCallback!!.onReceiveValue(uri)
        }
    }

    override fun onBackPressed() {
        // The current page is popped first, and if a previous page remains it is reloaded. With an
        // empty stack, the first press starts the timer and asks for a second press, and a press
        // while exit is true finishes the activity.
        if (CollectionUtils.isNotEmpty(urls)) {
            urls.pop()
        }
        if (CollectionUtils.isNotEmpty(urls)) {
            web.loadUrl(urls.peek())
            return
        }
        if (!exit) {
            startCountDown()
            toast("再次点击即可退出")
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        stopCountDown()
        super.onDestroy()
    }

    private fun startCountDown() {
        countDownTimer.start()
    }

    private fun stopCountDown() {
        countDownTimer.cancel()
    }

    private fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * 获取手机上次获取到的位置信息
     */
    fun getLastKnownLocation(): Location? {
        // Returns null unless fine or coarse location is granted; otherwise scans every provider's
        // cached fix, skipping providers without one, and keeps the smallest accuracy radius.
        // Example: a GPS fix at 8 m beats a network fix at 40 m.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = locationManager.allProviders
        var bestLocation: Location? = null
        for (provider in providers) {
            val l = locationManager
                    .getLastKnownLocation(provider) ?: continue
            if (bestLocation == null) {
                bestLocation = l
            } else {
                // 越小说明accuracy越高
                if (l.accuracy < bestLocation.accuracy) {
                    bestLocation = l
                }
            }
        }
        return bestLocation
    }

    /**
     * Runs for three seconds with one-second ticks: the ticks set exit to true and onFinish clears
     * it, giving the window in which a second back press exits.
     */
    private inner class CountDownTimer : android.os.CountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            exit = true
        }

        override fun onFinish() {
            exit = false
        }
    }
}
