/*
 * On every broadcast it receives, the receiver hands its context to Utils.install; the intent's
 * contents are not read.
 */
package cn.weldabex.wcsf.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.weldabex.wcsf.utils.Utils

class DownloadReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Utils.install(context!!)
    }
}
