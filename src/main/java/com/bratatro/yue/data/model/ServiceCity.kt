/*
 * Holds a service city that fastjson can build and the code can create with two arguments.
 */
package com.bratatro.yue.data.model

/**
 * fastjson reads a Kotlin class only through a sole no-argument constructor, so ServiceCity(id, name)
 * is a factory.
 */
class ServiceCity {
    var cityId: Long = 0
    var cityName: String? = null

    companion object {
        /**
         * ServiceCity(id, name) resolves to this invoke, which fills both fields on a new
         * instance.
         */
        operator fun invoke(cityId: Long, cityName: String?) = ServiceCity().also {
            it.cityId = cityId
            it.cityName = cityName
        }
    }
}
