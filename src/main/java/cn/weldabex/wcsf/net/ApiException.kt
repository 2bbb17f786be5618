/*
 * An unchecked exception that carries a numeric code alongside its message.
 */
package cn.weldabex.wcsf.net

class ApiException(val code: Int, message: String) : RuntimeException(message)
