/*
 * Sets up process-wide state at app start: onCreate fills shared values in Constants (upper-cased
 * manufacturer, package name), registers for Tencent push, starts crash reporting, then init reads
 * the installed version code and name into Constants.
 */
package cn.weldabex.wcsf

import android.content.Context
import android.os.Build
import android.support.multidex.MultiDexApplication

import cn.weldabex.wcsf.constants.Constants

import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager
import com.tencent.bugly.crashreport.CrashReport

class FsdxApplication : MultiDexApplication() {

    private var mAppContext: Context? = null

    override fun onCreate() {
        super.onCreate()

        // 系统名称
        Constants.SYSTEM_NAME = Build.MANUFACTURER.trim().toUpperCase()
        // 包名
        Constants.PACKAGE_NAME = packageName

        //信鸽推送
        XGPushConfig.enableDebug(this, true)
        XGPushManager.registerPush(this)
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)

        init()
    }

    private fun init() {
        initPackageInfo()
    }

    /**
     * 初始化包信息
     */
    private fun initPackageInfo() {
        // If the package lookup throws, the error is only printed, and VERSION_CODE and
        // VERSION_NAME keep whatever values they held before.
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            Constants.VERSION_CODE = packageInfo.versionCode
            Constants.VERSION_NAME = packageInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
