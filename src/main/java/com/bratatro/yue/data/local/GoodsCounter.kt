/*
 * Keeps the local cart in three boxes, reached through GoodsDBMgt, DiscountCardDBMgt and
 * CartStoreDBMgt. They hold the goods with their buyCount, the discount card held at each store,
 * and the stores themselves. Goods from the server take their stored counts by goodsId, in save
 * and calc. The filter methods pick cart rows out of a mixed list of menu rows. The clear methods
 * remove the three kinds of entries together, and onCardInvalid also uses clear.
 */
package com.bratatro.yue.data.local

import com.bratatro.yue.data.model.DiscountCard
import com.bratatro.yue.data.model.Goods
import com.bratatro.yue.data.model.GoodsWrapper
import com.bratatro.yue.data.model.MenuGoodsMultiItem
import com.bratatro.yue.data.model.Store
import com.bratatro.yue.data.model.StoreMenu

/**
 * 购物车计数：本地保存的商品数量、折扣卡和店铺
 */
object GoodsCounter {

    /**
     * Returns the object itself, for callers written against an instance.
     */
    val instance get() = this

    /** Drops every store's cart goods, cards and stores. */
    fun clear() {
        GoodsDBMgt.getInstance().removeAll()
        DiscountCardDBMgt.getInstance().removeAll()
        CartStoreDBMgt.getInstance().removeAll()
    }

    /** Drops one store's cart goods, cards and the store. */
    fun clear(storeId: Long) {
        // Box.remove takes the store's goods list; an empty list is used when queryStoreGoods
        // returns null.
        GoodsDBMgt.getInstance().goodsBox.remove(GoodsDBMgt.getInstance().queryStoreGoods(storeId) ?: emptyList())
        DiscountCardDBMgt.getInstance().removeCard(storeId)
        CartStoreDBMgt.getInstance().removeStore(storeId)
    }

    /** Total buyCount of the store's cart. */
    fun getAmount(storeId: Long): Int = GoodsDBMgt.getInstance().queryStoreGoods(storeId)?.sumOf { it.buyCount } ?: 0

    /** Takes the stored buyCount into goods from the server, keeps it stored and wraps it. */
    fun save(goods: Goods): GoodsWrapper {
        // Looked up by goodsId alone, whatever storeId the goods has.
        val stored = GoodsDBMgt.getInstance().queryGoods(goods.goodsId)
        // The stored count replaces any buyCount from the server, and it is 0 when the goods is
        // not stored. For example, a stored count of 3 makes the returned wrapper show 3.
        goods.buyCount = stored?.buyCount ?: 0
        // Only goods already in the cart are written back, with the server's fresh fields. Goods
        // that are not stored are not added here.
        if (stored != null) {
            GoodsDBMgt.getInstance().putGoods(goods)
        }
        return GoodsWrapper(goods)
    }

    /** The must-order goods rows, each goods once. */
    fun filterEssentialGoods(list: List<MenuGoodsMultiItem>): List<GoodsWrapper> =
        wrappers(list).filter { it.goods.isMust }

    /** The other goods in the cart, each goods once. */
    fun filterDiscountGoods(list: List<MenuGoodsMultiItem>): List<GoodsWrapper> =
        wrappers(list).filter { !it.goods.isMust && it.goods.buyCount > 0 }

    /** The goods in the cart, each goods once. */
    fun cartGoods(list: List<MenuGoodsMultiItem>): List<GoodsWrapper> =
        wrappers(list).filter { it.goods.buyCount > 0 }

    /**
     * Returns false for a null list or an empty list.
     */
    fun hasGoods(list: List<Goods>?): Boolean = list?.any { it.buyCount > 0 } == true

    /** A card no longer usable: it goes, and with it that store's cart. */
    fun onCardInvalid(card: DiscountCard) {
        clear(card.storeId)
    }

    /** Keeps the card held at the store (replacing any other) and the store itself. */
    fun setDiscountCard(card: DiscountCard, store: Store?) {
        // Removing by storeId first keeps at most one card per store, even when the new card has a
        // different storeDiscountId key.
        DiscountCardDBMgt.getInstance().removeCard(card.storeId)
        DiscountCardDBMgt.getInstance().putCard(card)
        // A null store leaves the stored store as it was.
        store?.let { CartStoreDBMgt.getInstance().putStore(it) }
    }

    /** Gives each menu's goods their stored buyCount, wraps them and counts each menu. */
    fun calc(storeId: Long, menus: ArrayList<StoreMenu>): ArrayList<StoreMenu> {
        // Makes one query for the whole store and maps it by goodsId, so each goods is matched
        // without another lookup. The map is empty when nothing is stored.
        val stored = GoodsDBMgt.getInstance().queryStoreGoods(storeId)?.associateBy { it.goodsId } ?: emptyMap()
        menus.forEach { menu ->
            menu.wrapperGoodsList = menu.menuGoods?.map { goods ->
                goods.buyCount = stored[goods.goodsId]?.buyCount ?: 0
                GoodsWrapper(goods)
            }
            // Adds up the menu's counts; for example, goods with 2 and 1 give a totalCount of 3.
            // The total is 0 when menuGoods is null.
            menu.totalCount = menu.wrapperGoodsList?.sumOf { it.goods.buyCount } ?: 0
        }
        return menus
    }

    /**
     * Keeps only rows whose data is a GoodsWrapper. distinctBy keeps the first row of each
     * goodsId, so a goods that appears in several rows is counted once.
     */
    private fun wrappers(list: List<MenuGoodsMultiItem>): List<GoodsWrapper> =
        list.mapNotNull { it.data as? GoodsWrapper }.distinctBy { it.goods.goodsId }
}
