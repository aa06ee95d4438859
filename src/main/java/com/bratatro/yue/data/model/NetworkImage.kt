/*
 * Holds one image address and passes through a Parcel as JSON via JsonParcelable.
 */
package com.bratatro.yue.data.model

/**
 * An image address; its string form is the address, which the banners load.
 */
class NetworkImage : JsonParcelable() {
    var url: String? = null

    /**
     * Returns an empty string when url is null.
     */
    override fun toString() = url ?: ""

    companion object {
        @JvmField
        val CREATOR = Creator(NetworkImage::class.java)
    }
}
