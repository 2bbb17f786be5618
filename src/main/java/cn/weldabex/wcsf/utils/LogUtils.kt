/*
 * Writes debug-level logs under one fixed tag. Objects are serialized with a shared Gson, so a
 * null argument is logged as the text null.
 */
package cn.weldabex.wcsf.utils

import android.util.Log
import com.google.gson.Gson

object LogUtils {

    private val gson = Gson()

    fun debug(message: String?) {
        Log.d("gyoa", message)
    }

    fun debug(obj: Any?) {
        Log.d("gyoa", gson.toJson(obj))
    }

    fun debug(method: String, data: Any?) {
        Log.d("gyoa", "method:$method,data:${gson.toJson(data)}")
    }
}
