package com.bratatro.yue.repository

/**
 * State of a request. Loading and loaded are shared instances, so they can be compared with ==.
 */
class NetworkState private constructor(val status: Status, val throwable: Throwable? = null) {

    companion object {
        @JvmField
        val LOADING = NetworkState(Status.RUNNING)
        @JvmField
        val LOADED = NetworkState(Status.SUCCESS)

        @JvmStatic
        fun loading() = LOADING

        @JvmStatic
        fun success() = LOADED

        @JvmStatic
        fun loaded() = LOADED

        @JvmStatic
        fun error(throwable: Throwable?) = NetworkState(Status.FAILED, throwable)
    }
}
