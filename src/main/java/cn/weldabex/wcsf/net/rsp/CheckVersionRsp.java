/*
 * Wraps one ClientVersion in a data field, with a plain getter and setter.
 */
package cn.weldabex.wcsf.net.rsp;

import cn.weldabex.wcsf.bean.ClientVersion;

public class CheckVersionRsp {
    private ClientVersion data;

    public ClientVersion getData() {
        return data;
    }

    public void setData(ClientVersion data) {
        this.data = data;
    }
}
