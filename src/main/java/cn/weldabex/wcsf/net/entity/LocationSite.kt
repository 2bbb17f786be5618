/*
 * A latitude and longitude pair; both stay null until set.
 */
package cn.weldabex.wcsf.net.entity

class LocationSite {
    var latitude: Double? = null
    var longitude: Double? = null
}
