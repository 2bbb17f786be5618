/*
 * Stand-in for the Tencent XG push SDK: the content of a tapped notification.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String content;

    XGPushClickedResult(String content) {
        this.content = content;
    }
}
