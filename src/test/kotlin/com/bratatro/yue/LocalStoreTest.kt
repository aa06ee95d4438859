/*
 * Checks the goods table that GoodsDBMgt keeps in the app's default ObjectBox store: rows are
 * written in one batch, read back by store and by goods id, filtered into a store's cart, and
 * cleared one store at a time.
 */
package com.bratatro.yue

import com.bratatro.yue.data.local.GoodsDBMgt
import com.bratatro.yue.data.model.Goods
import io.objectbox.BoxStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The app's ObjectBox store as YueApplication opens it, and the local cart's goods kept in it. */
class LocalStoreTest : AppTest() {

    private fun goods(id: Long, store: Long, buy: Int, must: Boolean = false) =
        Goods().apply { goodsId = id; storeId = store; buyCount = buy; isMust = must }

    @Test
    fun theStoreKeepsEachStoresGoodsAndGivesBackItsCartRowsMustOrderFirst() {
        assertFalse(BoxStore.getDefault().isClosed)
        val db = GoodsDBMgt.getInstance()
        db.putGoods(listOf(goods(1, 1, 2), goods(2, 1, 0), goods(3, 1, 0, must = true), goods(4, 2, 5)))

        assertEquals(listOf(1L, 2L, 3L), db.queryStoreGoods(1)!!.map { it.goodsId }.sorted())
        assertEquals(5, db.queryGoods(4)!!.buyCount)
        // Only must-order rows and rows with a count above zero count as cart rows, and must-order
        // rows come first: goods 2 (count 0) is left out, and goods 3 (must, count 0) comes before
        // goods 1 (count 2).
        assertEquals(listOf(3L, 1L), db.queryAllGoods(1)!!.map { it.goodsId })

        db.clearStoreGoods(1)
        // Clearing store 1 leaves store 2's goods 4 alone, so the joined list holds only 4.
        assertEquals(listOf(4L), db.queryAllGoods(2)!!.map { it.goodsId } + db.queryAllGoods(1)!!.map { it.goodsId })
    }
}
