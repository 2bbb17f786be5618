/*
 * Mutable holder of an app release's description, QR code URL, type, URL, version code and version
 * name; every field is nullable and starts as null.
 */
package cn.weldabex.wcsf.net.entity

class App{
    var appDescription : String? = null
    var appQrcodeUrl : String? = null
    var appType: Int? = null
    var appUrl: String? = null
    var appVersionCode: Int? = null
    var appVersionName: String? = null
}
