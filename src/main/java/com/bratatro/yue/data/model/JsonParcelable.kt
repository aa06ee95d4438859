/*
 * Passes a model through a Parcel as a single JSON string, written and read with fastjson.
 */
package com.bratatro.yue.data.model

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.JSON

/**
 * A model that goes into a Bundle as its JSON text.
 */
abstract class JsonParcelable : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // fastjson writes every property it can see on the concrete subclass; ObjectBox's
        // @Transient does not hide a field from it.
        dest.writeString(JSON.toJSONString(this))
    }

    class Creator<T>(private val type: Class<T>) : Parcelable.Creator<T> {
        /**
         * Parses the same string back into type. Each model builds its own Creator with its own
         * class.
         */
        override fun createFromParcel(source: Parcel): T = JSON.parseObject(source.readString(), type)

        @Suppress("UNCHECKED_CAST")
        override fun newArray(size: Int) = java.lang.reflect.Array.newInstance(type, size) as Array<T?>
    }
}
