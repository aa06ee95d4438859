package com.bratatro.yue.data.model

/**
 * Holds the home page data: search tip, banners, service cities and the default city.
 */
class Home {
    var searchTip: String? = null
    var banners: List<HomeBanner> = ArrayList()
    var serviceCities: List<ServiceCity>? = null
    var defaultCity: ServiceCity? = null
    /** refund percentages "p1,p2,p3" */
    var storeRefoundRatio: String? = null
}
