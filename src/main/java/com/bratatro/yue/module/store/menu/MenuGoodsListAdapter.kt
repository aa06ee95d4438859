/*
 * Turns a list of store menus into one flat grid of rows: each menu gives a header row, then its
 * goods, with the first goods shown in the large layout and the rest in the small one. Each row's
 * grid width comes from its own spanSize. setNewData also collects the must-buy goods and saves
 * them through GoodsDBMgt. The count methods later read buy counts back from GoodsDBMgt and redraw
 * them, and isEssentialGoodsAddOver only has goods to check once setNewData has run with non-empty
 * input.
 */
package com.bratatro.yue.module.store.menu

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.yue.R
import com.bratatro.yue.data.local.GoodsDBMgt
import com.bratatro.yue.data.model.Goods
import com.bratatro.yue.data.model.GoodsWrapper
import com.bratatro.yue.data.model.MenuGoodsMultiItem
import com.bratatro.yue.data.model.StoreMenu
import com.bratatro.yue.utilitie.glide.GlideHelper
import com.bratatro.yue.utilitie.time.PriceFormatter

/**
 * Description: 商品右侧列表
 */
class MenuGoodsListAdapter : BaseMultiItemQuickAdapter<MenuGoodsMultiItem, BaseViewHolder>(null) {

    /**
     * Holds only the header rows, in menu order, and is rebuilt on each non-empty setNewData.
     */
    var menuList: ArrayList<MenuGoodsMultiItem> ?= null
    /**
     * Holds the must-buy goods found by setNewData; isEssentialGoodsAddOver checks their buyCount.
     */
    private var essentialList: ArrayList<Goods>?= null

    init {
        // 0: 菜单名称, 1: 大图商品, 2: 小图商品
        addItemType(MenuGoodsMultiItem.TYPE_MENU, R.layout.item_store_menu_type)
        addItemType(MenuGoodsMultiItem.TYPE_GOODS, R.layout.item_store_goods_list)
        addItemType(MenuGoodsMultiItem.TYPE_GOODS_SMALL, R.layout.item_store_goods_list_small)
        // A row's width is its item's spanSize. Positions with no item count as one span.
        setSpanSizeLookup(object : BaseQuickAdapter.SpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager?, position: Int): Int {
                val item = getItem(position)
                return item?.spanSize ?: 1
            }
        })
    }

    /**
     * Header rows only show the menu name. Goods rows also register child clicks on add, reduce
     * and the image, so a child-click listener can tell which one was tapped.
     */
    override fun convert(helper: BaseViewHolder, item: MenuGoodsMultiItem) {
        when(item.itemType) {
            MenuGoodsMultiItem.TYPE_MENU -> {
                helper.setText(R.id.tv_menu_name, (item.data as StoreMenu).menuName ?: "")
            }
            MenuGoodsMultiItem.TYPE_GOODS, MenuGoodsMultiItem.TYPE_GOODS_SMALL -> {
                val goodsWrapper = item.data as GoodsWrapper
                helper.setText(R.id.tv_goods_name, goodsWrapper.goods.goodsName ?: "")
                        .setText(R.id.tv_goods_price, PriceFormatter.formatPrice(goodsWrapper.goods.currentPrice, 12, 16))
                        .addOnClickListener(R.id.v_add)
                        .addOnClickListener(R.id.v_reduce)
                        .addOnClickListener(R.id.iv_goods_image)
                GlideHelper.with(mContext)
                        .load(goodsWrapper.goods.goodsImage)
                        .apply(RequestOptions().centerCrop())
                        .placeholder(R.drawable.image_placeholder)
                        .error(R.drawable.image_load_failed)
                        .into(helper.getView<ImageView>(R.id.iv_goods_image))
                // Runs on every bind, so a row that scrolls back into view shows the current count
                // even if an earlier in-place update missed it.
                refreshGoodsCount(helper, goodsWrapper)
            }
        }
    }

    /**
     * Ties the row's controls to buyCount. At 0, the reduce icon and the count are gone and the
     * add icon is not selected. At 1 or more, all three are shown or selected.
     */
    private fun refreshGoodsCount(helper: BaseViewHolder, goodsWrapper: GoodsWrapper) {
        val goods = goodsWrapper.goods
        helper.setText(R.id.tv_add_count, goods.buyCount.toString())
                .setGone(R.id.iv_reduce, goods.buyCount > 0)
                .setGone(R.id.tv_add_count, goods.buyCount > 0)
        val vAdd = helper.getView<android.view.View>(R.id.iv_add)
        vAdd.isSelected = goods.buyCount > 0
    }

    fun notifyItemGoodsCountChanged(position:Int,goods:GoodsWrapper){
        // Only a row that is currently laid out is updated. Other rows get the count the next time
        // convert binds them.
        val viewHolder = recyclerView.findViewHolderForLayoutPosition(position) as? BaseViewHolder
        viewHolder?.let {
            refreshGoodsCount(it,goods)
        }
    }

    /**
     * 刷新非单规格商品的购买数量
     */
    fun notifyGoodsCountChanged() {
        // Header rows are skipped because their data is not a GoodsWrapper.
        data.forEach {
            val wrapper = it.data as? GoodsWrapper

            if(wrapper != null) {
                // 非单规格商品才处理数量
                if(!wrapper.goods.isSingle) {
                    // Goods missing from GoodsDBMgt fall back to 0. buyCount must be set before
                    // resetTotalPrice recomputes from it.
                    wrapper.goods.buyCount = GoodsDBMgt.getInstance().queryGoods(wrapper.goods.goodsId)?.buyCount ?: 0
                    // 重新计算 TOTAL PRICE
                    wrapper.resetTotalPrice()
                }
            }
        }
        // Rebinds every row, so all counts and totals shown are redrawn.
        notifyDataSetChanged()
    }

    /**
     * 非单规格商品购买数量变化时刷新其他同类商品数量
     */
    fun notifyDataCountChanged(goods: GoodsWrapper) {
        // Only goods that are not single-spec re-read their count from GoodsDBMgt. Rows match by
        // GoodsWrapper equality.
        if(!goods.goods.isSingle) {
            data.forEach {
                val wrapper = it.data as? GoodsWrapper

                if(wrapper != null) {
                    // 非单规格商品才处理数量
                    if (goods == wrapper) {
                        wrapper.goods.buyCount = GoodsDBMgt.getInstance().queryGoods(wrapper.goods.goodsId)?.buyCount ?: 0
                        // 重新计算 TOTAL PRICE
                        wrapper.resetTotalPrice()
                    }
                }
            }
        }

        // 只刷新前后各 3 个
        val lm = recyclerView.layoutManager as LinearLayoutManager
        // The window is the visible range widened by 3 on each side and clamped to the list. For
        // example, visible 5..10 with 12 items gives 2..11.
        val first = Math.max(lm.findFirstVisibleItemPosition() - 3, 0)
        val end = Math.min(lm.findLastVisibleItemPosition() + 3, itemCount - 1)
        if (end > first) {
            for (i in first..end) {
                // i is a layout position, so the header count is subtracted to get the data index.
                val item = getItem(i - headerLayoutCount)
                val data = item!!.data as? GoodsWrapper
                if(data != null && data == goods) {
                    val holder = recyclerView.findViewHolderForLayoutPosition(i)
                    if (holder != null) {
                        refreshGoodsCount(holder as BaseViewHolder, data)
                    } else {
                        // A matching row in the window with no bound holder is queued for a normal
                        // rebind instead.
                        notifyItemChanged(i)
                    }
                }
            }
        }
    }

    fun setNewData(menuData: ArrayList<StoreMenu>?) {
        // Null or empty input clears the adapter and returns before any list is rebuilt.
        if(menuData.isNullOrEmpty()) {
            super.setNewData(null)
            return
        }

        val list = ArrayList<MenuGoodsMultiItem>()
        menuList = ArrayList()
        essentialList = ArrayList()
        for (menuPosition in menuData.indices) {
            val menu = menuData[menuPosition]
            // itemIndex is the header's index in the flat list, and menuIndex is the
            // menu's index in menuData. For menus with 2 and 3 goods, the headers sit at 0 and 3.
            val menuItem = MenuGoodsMultiItem(MenuGoodsMultiItem.TYPE_MENU, menu, itemIndex = list.size ,menuIndex = menuPosition)
            list.add(menuItem)
            menuList?.add(menuItem)
            val goodsList = menu.wrapperGoodsList
            if (!goodsList.isNullOrEmpty()) {
                for (goodsIndex in goodsList.indices) {
                    // Only the first goods of each menu uses the large layout.
                    list.add(
                        MenuGoodsMultiItem(
                            if (goodsIndex == 0) MenuGoodsMultiItem.TYPE_GOODS else MenuGoodsMultiItem.TYPE_GOODS_SMALL,
                            goodsList[goodsIndex],
                            goodsIndex, menuIndex = menuPosition)
                    )
                    // Must-buy goods are gathered across all menus into one list.
                    if(goodsList[goodsIndex].goods.isMust) {
                        essentialList?.add(goodsList[goodsIndex].goods)
                    }
                }
            }
        }

        // 保存到本地
        essentialList?.let {
            // Saves the must-buy goods before the new rows reach the adapter.
            GoodsDBMgt.getInstance().putGoods(it)
        }
        super.setNewData(list)
    }

    /**
     * 是否已经添加完所有必选项
     */
    fun isEssentialGoodsAddOver(): Boolean {
        // True when there are no must-buy goods or none has buyCount 0. For example, counts 2 and
        // 0 give false.
        return essentialList.isNullOrEmpty() || essentialList?.none { it.buyCount == 0 } ?: true
    }

}
