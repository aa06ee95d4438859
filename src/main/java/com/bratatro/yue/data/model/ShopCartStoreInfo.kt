package com.bratatro.yue.data.model

/**
 * One store of the shopping cart with its goods.
 */
class ShopCartStoreInfo(val store: Store, var goodsList: List<Goods>? = null)
