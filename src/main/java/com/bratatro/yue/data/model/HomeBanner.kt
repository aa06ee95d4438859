package com.bratatro.yue.data.model

/**
 * A home page banner; its string form is the image address, which the banner loads.
 */
class HomeBanner {
    var imageUrl: String? = null
    /** the page opened on a tap; empty opens nothing */
    var adUrl: String = ""

    /**
     * Returns an empty string when imageUrl is null.
     */
    override fun toString() = imageUrl ?: ""
}
