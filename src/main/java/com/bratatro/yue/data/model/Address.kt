package com.bratatro.yue.data.model

/**
 * The service city nearest to a point, and the address there.
 */
class Address {
    var cityId: Long = 0
    var cityName: String? = null
    var address: String? = null
    var longitude: Double = 0.0
    var latitude: Double = 0.0
}
