/*
 * Stand-in for the Tencent XG push SDK: what one broadcast of the stand-in carries.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String content;

    XGPushTextMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
