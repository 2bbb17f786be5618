/*
 * Listener for an asynchronous request's start, success result, failure code and message, and
 * completion.
 */
package cn.weldabex.wcsf.net.callback

interface Callback<in T> {
    fun onStart()
    fun onSuccess(res: T)
    fun onFailure(code: Int, message: String)
    fun onComplete()
}
