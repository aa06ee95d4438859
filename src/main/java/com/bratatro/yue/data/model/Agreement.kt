/*
 * Holds an agreement's title and its HTML content.
 */
package com.bratatro.yue.data.model

class Agreement {
    var title: String? = null
    /** HTML */
    var content: String? = null
}
