/*
 * Stand-in for the Tencent XG push SDK, which no registry here serves: the push server is not rebuilt.
 * Registration and binding are kept in the shared preferences "XGPushStandIn" (token, account),
 * where a run reads them back; registration is answered with a register-result broadcast.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("XGPushStandIn", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context) {
        SharedPreferences store = store(context);
        String token = store.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            store.edit().putString("token", token).apply();
        }
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION)
                .setPackage(context.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER)
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, token));
    }

    public static void bindAccount(Context context, String account) {
        store(context).edit().putString("account", account).apply();
    }

    public static void delAccount(Context context, String account) {
        SharedPreferences store = store(context);
        if (account != null && account.equals(store.getString("account", null))) {
            store.edit().remove("account").apply();
        }
    }
}
