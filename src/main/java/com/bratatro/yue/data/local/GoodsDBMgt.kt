/*
 * Stores and queries Goods entities per store in the default ObjectBox store. queryAllGoods
 * returns the goods that count for a store, with required ones first, and clearStoreGoods deletes
 * exactly that set. The other queries split a store's goods by isMust or look one up by id.
 */
package com.bratatro.yue.data.local

import com.bratatro.yue.data.model.Goods
import com.bratatro.yue.data.model.Goods_
import io.objectbox.Box
import io.objectbox.BoxStore

class GoodsDBMgt {

    val goodsBox: Box<Goods> = BoxStore.getDefault().boxFor(Goods::class.java)

    init {
        instance = this
    }


    fun putGoods(goodsList: Collection<Goods>) {
        goodsBox.put(goodsList)
    }

    fun putGoods(goods: Goods) {
        goodsBox.put(goods)
    }

    fun deleteGoods(goods: Goods) {
        // Removes the entry whose id equals goods.goodsId; no other field of the passed object is
        // used.
        goodsBox.remove(goods.goodsId)
    }

    fun clearStoreGoods(storeId: Long) {
        // Only goods returned by queryAllGoods are removed, so a non-required item with a zero buy
        // count stays; queryStoreGoods would list it.
        goodsBox.remove(queryAllGoods(storeId))
    }

    fun removeAll() {
        goodsBox.removeAll()
    }


    fun queryGoods(goodsId: Long): Goods? {
        return goodsBox.query().equal(Goods_.__ID_PROPERTY, goodsId).build().findFirst()
    }

    // Required goods or goods with a positive buy count, required ones first
    fun queryAllGoods(storeId: Long): List<Goods>? {
        // Comparing a required item with a non-required one gives -1, which puts it ahead, and two
        // of the same kind give 0.
        return goodsBox.query().equal(Goods_.storeId, storeId).equal(Goods_.isMust, true).or().greater(Goods_.buyCount, 0L).sort { goods, other ->
            if (goods.isMust == other.isMust) 0 else if (goods.isMust) -1 else 1
        }.build().find()
    }

    fun queryStoreGoods(storeId: Long): List<Goods>? {
        return goodsBox.query().equal(Goods_.storeId, storeId).build().find()
    }

    fun queryStoreGoods(storeId: Long , goodsId: Long): Goods? {
        return goodsBox.query().equal(Goods_.storeId, storeId).equal(Goods_.goodsId, goodsId).build().findFirst()
    }



    fun queryEssentialGoods(storeId: Long): List<Goods>? {
        return goodsBox.query().equal(Goods_.storeId, storeId).equal(Goods_.isMust, true).build().find()
    }

    fun queryFreeGoods(storeId: Long): List<Goods>? {
        return goodsBox.query().equal(Goods_.storeId, storeId).equal(Goods_.isMust, false).build().find()
    }


    companion object {
        @Volatile
        private var instance: GoodsDBMgt? = null

        fun getInstance(): GoodsDBMgt = instance ?: synchronized(this) {
            instance ?: GoodsDBMgt()
        }
    }
}
