/*
 * Builds one Retrofit instance per manager and uses it to create service interfaces and run their
 * calls. execute starts the request on the IO scheduler and sends the results to the main thread
 * through ResponseSubscriber, so Callback methods run on the UI thread. Error codes from the
 * response converter reach the callback as onFailure.
 */
package cn.weldabex.wcsf.net

import cn.weldabex.wcsf.net.callback.Callback

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class RetrofitManager {

    private val retrofit: Retrofit

    init {
        val builder = Retrofit.Builder()
        // Retrofit checks converter factories in the order they are added, so this Gson factory is
        // tried before the scalars factory.
        builder.addConverterFactory(GsonConverterFactory.create())
        builder.addConverterFactory(ScalarsConverterFactory.create())
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        builder.baseUrl(APP_URL)
        builder.client(OkHttpClientFactory.create())
        retrofit = builder.build()
    }

    fun <T> createService(tClass: Class<T>): T {
        return retrofit.create(tClass)
    }

    fun <T> execute(observable: Observable<T>, callback: Callback<T>) {
        // subscribeOn runs the request on an IO thread, and observeOn moves the observer's events
        // to the main thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResponseSubscriber(callback))
    }

    companion object {

        //正式服务器地址
        val BASE_URL_RELEASE = "https://service-host.example/awpcs/"
        // 测试服务器地址
        val BASE_URL_DEBUG = "https://service-host.example/awpcs/"
        // 围观打开的地址
        val BASE_URL = "https://service-host.example/app/index.html"
        /**
         * The wcsf.app.url system property, if set, overrides the default base URL. Retrofit needs
         * the base URL to end with a slash.
         */
        val APP_URL: String = System.getProperty("wcsf.app.url", "https://service-host.example/awpcs/")
        val LOGIN_URL = "https://service-host.example/awpcs/"
    }
}
