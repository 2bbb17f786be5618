/*
 * Holds request code MAIN with value 0, as a plain val.
 */
package cn.weldabex.wcsf.utils

object PermissionRequestCode {
    val MAIN = 0x00
}
