/*
 * Holds the user handed to H5 pages, with the id as guid and the token.
 */
package com.bratatro.yue.data.model

/**
 * The user handed to H5 pages.
 */
class WebUser {
    var guid: Long = 0
    var token: String = ""
}
