/*
 * Keeps Store entities in the default ObjectBox store through one shared manager: callers reach it
 * with getInstance, then write, delete or read stores by id.
 */
package com.bratatro.yue.data.local

import com.bratatro.yue.data.model.Store
import com.bratatro.yue.data.model.Store_
import io.objectbox.Box
import io.objectbox.BoxStore

class CartStoreDBMgt {

    private val storeBox: Box<Store> = BoxStore.getDefault().boxFor(Store::class.java)

    /**
     * Storing this here lets getInstance keep the object it builds, and any later direct
     * construction replaces the stored one.
     */
    init {
        instance = this
    }


    fun putStore(store: Store) {
        storeBox.put(store)
    }

    fun removeStore(id: Long) {
        storeBox.remove(id)
    }

    fun removeAll() {
        storeBox.removeAll()
    }

    fun queryStoreList(): List<Store>? {
        return storeBox.query().build().find()
    }

    fun qureyStore(id: Long): Store? {
        return storeBox.query().equal(Store_.__ID_PROPERTY, id).build().findFirst()
    }

    companion object {
        @Volatile
        private var instance: CartStoreDBMgt? = null

        fun getInstance(): CartStoreDBMgt = instance ?: synchronized(this) {
            instance ?: CartStoreDBMgt()
        }
    }
}
