/*
 * Connects an RxJava stream to the app's Callback. Each observer event goes to the matching
 * callback method. Any exception the callback throws is printed and swallowed, so it never reaches
 * the stream.
 */
package cn.weldabex.wcsf.net

import cn.weldabex.wcsf.net.callback.Callback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

class ResponseSubscriber<T>(private val callback: Callback<T>) : Observer<T> {

    override fun onSubscribe(d: Disposable) {
        try {
            callback.onStart()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onNext(t: T) {
        try {
            callback.onSuccess(t)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Maps errors to codes. ApiException keeps its own code and message, timeout and connect
     * errors give code 0 with a timeout message, and anything else gives -1 with its message or
     * toString.
     */
    override fun onError(e: Throwable) {
        try {
            if (e is ApiException) {
                callback.onFailure(e.code, e.message!!)
            } else if (e is TimeoutException || e is SocketTimeoutException || e is ConnectException) {
                callback.onFailure(0, "网络连接超时")
            } else {
                callback.onFailure(-1, e.message ?: e.toString())
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }

    }

    override fun onComplete() {
        try {
            callback.onComplete()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
