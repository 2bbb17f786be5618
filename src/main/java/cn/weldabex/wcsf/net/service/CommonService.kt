/*
 * Retrofit interface with two calls. download sends a GET to the absolute URL given at call time
 * and returns the raw body as a Call. getLatestApp posts a CheckVersionReq as the request body to
 * a path relative to the base URL and emits a ClientVersion through an RxJava Observable.
 */
package cn.weldabex.wcsf.net.service

import cn.weldabex.wcsf.bean.ClientVersion
import cn.weldabex.wcsf.net.req.CheckVersionReq
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface CommonService {
    @GET
    fun download(@Url url: String): Call<ResponseBody>

    @POST("user/register/getLastAppVersionByType")
    fun getLatestApp(@Body checkVersionReq: CheckVersionReq): Observable<ClientVersion>
}
