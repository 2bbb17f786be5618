package cn.weldabex.wcsf.net

/**
 * The envelope of every response: code 200 is success, data holds the result.
 */
class ResponseData {
    var code: Int = 0
    var message: String? = null
    var data: Any? = null
}
