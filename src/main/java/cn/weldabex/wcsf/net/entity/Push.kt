package cn.weldabex.wcsf.net.entity

/**
 * A push message's content: self marks a message that only updates the badge count.
 */
class Push {
    var self: Boolean = false
    var title: String? = null
    var content: String? = null
    var count: Int = 0
}
