/*
 * Builds the HTTP client for Retrofit with 30-second connect, read and write timeouts, and retries
 * on connection failure.
 */
package cn.weldabex.wcsf.net

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object OkHttpClientFactory {

    private const val TIME_OUT: Long = 30

    fun create(): OkHttpClient {
        return OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true) // 出现错误进行重连如果设置为true
                .build()
    }
}
