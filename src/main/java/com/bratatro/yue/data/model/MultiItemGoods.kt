package com.bratatro.yue.data.model

/**
 * A row of the order goods list: a title, a goods or a divider.
 */
class MultiItemGoods(
    var type: Int,
    var title: String? = null,
    var subTitle: String? = null,
    var goods: Goods? = null
)
