/*
 * Holds the coordinates, cityId and activityId handed to H5 pages.
 */
package com.bratatro.yue.data.model

/**
 * The location handed to H5 pages.
 */
class WebLocation {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var cityId: Long = 0
    var activityId: Long = 0
}
