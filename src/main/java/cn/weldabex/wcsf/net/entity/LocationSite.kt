package cn.weldabex.wcsf.net.entity

class LocationSite {
    var altitude: Double? = null
    var latitude: Double? = null
}
