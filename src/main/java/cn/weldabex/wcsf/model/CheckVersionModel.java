/*
 * Fetches the latest client version: each call builds its own RetrofitManager and service and
 * executes getLatestApp with a freshly constructed request. The ClientVersion result is handed to
 * the callback.
 */
package cn.weldabex.wcsf.model;

import cn.weldabex.wcsf.bean.ClientVersion;
import cn.weldabex.wcsf.net.RetrofitManager;
import cn.weldabex.wcsf.net.callback.Callback;
import cn.weldabex.wcsf.net.req.CheckVersionReq;
import cn.weldabex.wcsf.net.service.CommonService;

public class CheckVersionModel {
    public void checkUpdate(Callback<ClientVersion> callback) {
        RetrofitManager retrofitManager = new RetrofitManager();
        CommonService service = retrofitManager.createService(CommonService.class);
        retrofitManager.execute(service.getLatestApp(new CheckVersionReq()), callback);
    }
}
