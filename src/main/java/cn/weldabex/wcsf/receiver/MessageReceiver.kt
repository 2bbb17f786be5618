/*
 * Handles events from the Tencent XG push SDK. Text messages and shown-notification results both
 * carry JSON content, which one shared Gson parses into a Push. That Push is passed to BadgeUtils,
 * which updates the launcher badge count and, except for self-flagged text messages, posts a
 * notification with the push title and content. Click, registration and tag results are only
 * logged, and unregistration is ignored.
 */
package cn.weldabex.wcsf.receiver

import android.content.Context
import cn.weldabex.wcsf.net.entity.Push
import cn.weldabex.wcsf.utils.BadgeUtils
import cn.weldabex.wcsf.utils.LogUtils
import com.google.gson.Gson
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage

class MessageReceiver : XGPushBaseReceiver() {

    /**
     * One Gson instance is reused by both parsing callbacks instead of being built per message.
     */
    private val gson = Gson()

    override fun onNotifactionClickedResult(context: Context?, result: XGPushClickedResult?) {
        LogUtils.debug("onNotificationClickedResult", result)
    }

    override fun onSetTagResult(context: Context?, code: Int, tag: String?) {
        LogUtils.debug("onSetTagResult", tag)
    }

    override fun onUnregisterResult(context: Context?, code: Int) {

    }

    override fun onTextMessage(context: Context?, message: XGPushTextMessage?) {
        LogUtils.debug("onTextMessage")
        message!!.apply {
            val push = gson.fromJson(content, Push::class.java)
            // messages flagged as self only update the badge count
            if (!push.self)
                BadgeUtils.createBadge(context!!, push.title, push.content, push.count)
            else
                BadgeUtils.createBadge(context!!, push.count)
        }
    }

    override fun onNotifactionShowedResult(context: Context?, result: XGPushShowedResult?) {
        LogUtils.debug("onNotifactionShowedResult", result)
        result!!.apply {
            val push = gson.fromJson(content, Push::class.java)
            // Unlike onTextMessage, this ignores the self flag and always posts a notification
            // with the title, content and count.
            BadgeUtils.createBadge(context!!, push.title, push.content, push.count)
        }
    }

    override fun onDeleteTagResult(context: Context?, code: Int, tag: String?) {
        LogUtils.debug("onDeleteTagResult", tag)
    }

    override fun onRegisterResult(context: Context?, code: Int, result: XGPushRegisterResult?) {
        LogUtils.debug("onRegisterResult", result)
    }
}
