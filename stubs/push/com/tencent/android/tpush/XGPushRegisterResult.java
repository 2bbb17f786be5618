/*
 * Stand-in for the Tencent XG push SDK: the result of a registration, the device's token.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }
}
