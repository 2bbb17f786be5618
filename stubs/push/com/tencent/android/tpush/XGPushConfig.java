/*
 * Stand-in for the Tencent XG push SDK, which no registry here serves: only what the app calls.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static void enableDebug(Context context, boolean debug) {
        XGPushManager.store(context).edit().putBoolean("debug", debug).apply();
    }
}
