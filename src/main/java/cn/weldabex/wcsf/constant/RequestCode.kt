/*
 * Holds three distinct integer request codes, which must stay unique here.
 */
package cn.weldabex.wcsf.constant

/**
 * 注：用0~99
 */
object RequestCode {

    const val FILE = 0
    const val TAKE_PICTURE = 1
    const val IM = 2
}
