/*
 * Holds one menu of a store; GoodsCounter.calc fills the two cart fields from menuGoods.
 */
package com.bratatro.yue.data.model

/**
 * A menu of a store. menuGoods comes from the server; wrapperGoodsList and totalCount are counted in the cart.
 */
class StoreMenu {
    var menuId: Long = 0
    var menuName: String? = null
    var menuGoods: List<Goods>? = null
    var wrapperGoodsList: List<GoodsWrapper>? = null
    var totalCount: Int = 0
}
