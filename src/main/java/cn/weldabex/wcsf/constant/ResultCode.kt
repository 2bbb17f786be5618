/*
 * Holds two distinct integer result codes, which must stay unique here.
 */
package cn.weldabex.wcsf.constant

/**
 * 注：用0~99
 */
object ResultCode {

    const val CHOOSE_FILE = 0
    const val CHOOSE_IMAGE = 1
}
