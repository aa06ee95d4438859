/*
 * Row model for a multi-type RecyclerView list. Each item carries a layout type, a payload and its
 * indices. spanSize gives TYPE_MENU and TYPE_GOODS two grid columns and every other type, such as
 * TYPE_GOODS_SMALL, one column.
 */
package com.bratatro.yue.data.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Recyclerview多布局类：商品主菜单和商品item
 */
class MenuGoodsMultiItem(//多布局类型
        private val mItemType: Int, var data: Any, // itemIndex为商品条目在商品面板里的索引
        var itemIndex: Int, var menuIndex: Int = 0) : MultiItemEntity {

    /**
     * Returns the type fixed at construction, which the multi-item adapter uses to choose a
     * layout.
     */
    override fun getItemType(): Int {
        return mItemType
    }

    /**
     * Grid网格布局：菜单和常规商品占两列，其余占一列
     */
    val spanSize: Int
        get() = if (mItemType == TYPE_MENU || mItemType == TYPE_GOODS) 2 else 1

    /**
     * These values must stay distinct, because getItemType and spanSize compare against them.
     */
    companion object {

        //菜单布局类型：多布局设计模式必备，不同类型的布局数据用不同数值表示
        const val TYPE_MENU = 0

        //常规商品布局类型
        const val TYPE_GOODS = 1

        //小尺寸商品布局类型
        const val TYPE_GOODS_SMALL = 2
    }
}
