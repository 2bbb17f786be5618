/*
 * Pairs a presenter that starts a version check with a view that receives the resulting
 * ClientVersion.
 */
package cn.weldabex.wcsf.contract;

import cn.weldabex.wcsf.bean.ClientVersion;

public interface CheckVersionContract {
    interface view {
        void doUpdataVersion(ClientVersion version);
    }

    interface presenter {
        void checkVersion();
    }
}
