/*
 * Holds app-wide values: the UTF-8 charset used to encode JSON request bodies, manufacturer name
 * strings, and package and version fields filled in at run time.
 */
package cn.weldabex.wcsf.constants

import java.nio.charset.Charset

object Constants {

    val CHARSET: Charset = charset("UTF-8")

    const val PATH = "PATH"

    const val SYSTEM_HUAWEI = "HUAWEI"
    const val SYSTEM_HUAWEI_HONOR = "HONOR"
    const val SYSTEM_XIAOMI = "XIAOMI"
    const val SYSTEM_HTC = "HTC"
    const val SYSTEM_LG = "LG"
    const val SYSTEM_SONY = "SONY"
    const val SYSTEM_SAMSUNG = "SAMSUNG"
    const val SYSTEM_ZUK = "ZUK"
    const val SYSTEM_NOVA = "NOVA"
    const val SYSTEM_OPPO = "OPPO"
    const val SYSTEM_VIVO = "VIVO"

    /**
     * Reading either lateinit field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var PACKAGE_NAME: String
    lateinit var SYSTEM_NAME: String
    /**
     * VERSION_CODE stays 0 and VERSION_NAME stays null until something assigns them.
     */
    var VERSION_CODE:Int = 0
    var VERSION_NAME:String ?= null
}
