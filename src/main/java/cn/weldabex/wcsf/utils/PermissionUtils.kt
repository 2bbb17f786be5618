/*
 * Gathers runtime permission names and API level flags, with helpers that check and request
 * permissions. getDenyPermissions narrows a list to the permissions not yet granted.
 * requestPermissions hands only that subset to the system dialog, so asking for permissions
 * already held shows nothing. Below Android M (API 23) the narrowed list is null and
 * requestPermissions does nothing.
 */
package cn.weldabex.wcsf.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import java.util.ArrayList
import org.apache.commons.lang3.ArrayUtils

object PermissionUtils {
    val WRITE_CONTACTS = "android.permission.WRITE_CONTACTS"
    val GET_ACCOUNTS = "android.permission.GET_ACCOUNTS"
    val READ_CONTACTS = "android.permission.READ_CONTACTS"

    /**
     * 能否操作相机
     */
    @JvmField
    val CAMERA = "android.permission.CAMERA"

    val READ_SMS = "android.permission.READ_SMS"
    val RECEIVE_WAP_PUSH = "android.permission.RECEIVE_WAP_PUSH"
    val RECEIVE_MMS = "android.permission.RECEIVE_MMS"
    val RECEIVE_SMS = "android.permission.RECEIVE_SMS"
    @JvmField
    val SEND_SMS = "android.permission.SEND_SMS"

    /**
     * 能否操作日历
     */
    val READ_CALENDAR = "android.permission.READ_CALENDAR"

    /**
     * 能否操作日历
     */
    val WRITE_CALENDAR = "android.permission.WRITE_CALENDAR"

    val READ_CALL_LOG = "android.permission.READ_CALL_LOG"
    val READ_PHONE_STATE = "android.permission.READ_PHONE_STATE"
    @JvmField
    val CALL_PHONE = "android.permission.CALL_PHONE"
    val WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG"
    val USE_SIP = "android.permission.USE_SIP"
    val PROCESS_OUTGOING_CALLS = "android.permission.PROCESS_OUTGOING_CALLS"
    val ADD_VOICEMAIL = "com.android.voicemail.permission.ADD_VOICEMAIL"

    /**
     * 使用GPS权限
     */
    @JvmField
    val ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"

    /**
     * 读SD卡权限
     */
    @JvmField
    val READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE"

    /**
     * 写SD卡权限
     */
    @JvmField
    val WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE"

    /**
     * 录音权限
     */
    val RECORD_AUDIO = "android.permission.RECORD_AUDIO"


    /**
     * 网络定位
     */
    val ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"

    /**
     * 安卓8.0 安装权限
     */
    val REQUEST_INSTALL_PACKAGES = "android.permission.REQUEST_INSTALL_PACKAGES"

    /**
     * Computed once, when the object is first used; true on API 23 and above, since the comparison
     * includes M itself.
     */
    @JvmField
    val isOverM: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M


    /**
     * True on API 26 and above, the level where installing unknown apps needs a per-app grant.
     */
    @JvmField
    val isOverO: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * 获取需要授权的权限
     */
    @JvmStatic
    fun getDenyPermissions(context: Context, vararg permissions: String): Array<String?>? {
        // Below M permissions are granted at install time, so null means nothing to ask for;
        // callers must treat null apart from an empty array.
        if (!isOverM) {
            return null
        }

        // Keeps the given order and any duplicates; e.g. CAMERA and SEND_SMS with only CAMERA
        // granted yields just SEND_SMS, and an all-granted list yields an empty array.
        val permissionDeniedList = ArrayList<String>()
        for (permission in permissions) {
            val permissionCheck = ContextCompat.checkSelfPermission(context, permission)
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                permissionDeniedList.add(permission)
            }
        }

        val denys = arrayOfNulls<String>(permissionDeniedList.size)
        for (i in denys.indices) {
            denys[i] = permissionDeniedList[i]
        }
        return denys
    }

    /**
     * 能否使用权限
     *
     * @param permission 具体的权限
     * @return 是否已授权
     */
    @JvmStatic
    fun isGrantedPermission(context: Context, permission: String): Boolean {
        // Unlike getDenyPermissions this has no API level check and returns the
        // checkSelfPermission answer directly.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermissions(activity:Activity,permissions:Array<String>,requestCode:Int){
        val permissionArray=getDenyPermissions(activity,*permissions)
        // isNotEmpty is false for both null and zero length, which covers the below-M and
        // all-granted cases, so the !! below cannot throw.
        if(ArrayUtils.isNotEmpty(permissionArray)) {
            ActivityCompat.requestPermissions(activity,permissionArray!!,requestCode)
        }
    }
}
