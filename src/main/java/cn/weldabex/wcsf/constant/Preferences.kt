/*
 * Stores the latest upgrade time as a Long in a private SharedPreferences file named by the
 * app_name string, and returns 0 when nothing has been saved yet.
 */
package cn.weldabex.wcsf.constant

import android.content.Context
import android.content.SharedPreferences

import cn.weldabex.wcsf.R

class Preferences(context: Context) {

    private var sharePreferences: SharedPreferences = context.getSharedPreferences(context.resources.getString(R.string.app_name), Context.MODE_PRIVATE)

    var latestUpgradeTime: Long
        get() = sharePreferences.getLong(
            NEXT_UPGRADE_TIME, 0
        )
        set(latestUpgradeTime) {
            val editor = sharePreferences.edit()
            editor.putLong(NEXT_UPGRADE_TIME, latestUpgradeTime)
            // apply updates the in-memory value at once and writes to disk in the background, so a
            // read right after the setter sees the new time.
            editor.apply()
        }

    companion object {

        val NEXT_UPGRADE_TIME = "NEXT_UPGRADE_TIME"
    }
}
