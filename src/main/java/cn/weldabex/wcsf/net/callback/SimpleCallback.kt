/*
 * Callback base with empty start, failure and completion handlers, so subclasses need to implement
 * only onSuccess.
 */
package cn.weldabex.wcsf.net.callback

abstract class SimpleCallback<in T> : Callback<T> {
    override fun onStart() {}
    override fun onFailure(code: Int, message: String) {}
    override fun onComplete() {}
}
