/*
 * Shows the left-hand menu names, each with a red badge for its totalCount, and marks the row at
 * selectPosition as selected. Each view holder gets its badge view once, when it is created;
 * convert and the count updates then find it by id. totalCount either moves by one per add or
 * reduce tap, or is rebuilt from the goods' buyCount sums.
 */
package com.bratatro.yue.module.store.menu

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.yue.R
import com.bratatro.yue.data.model.StoreMenu
import q.rorbin.badgeview.QBadgeView

/**
 * Description: 左侧菜单列表
 */
class StoreMenuAdapter : BaseQuickAdapter<StoreMenu, BaseViewHolder>(R.layout.item_store_menu_list) {

    /**
     * Compared against the holder's layout position in convert to mark the selected menu.
     */
    var selectPosition: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val defViewHolder = super.onCreateViewHolder(parent, viewType)
        // The badge is given the id bv_goods_count so that later getView calls on this holder can
        // find it.
        QBadgeView(parent.context).run {
            id = R.id.bv_goods_count
            bindTarget(defViewHolder.getView<View>(R.id.v_menu_count))
            setBadgeBackgroundColor(Color.RED)
            setBadgeTextSize(8f, true)
        }
        return defViewHolder
    }

    override fun convert(helper: BaseViewHolder, item: StoreMenu) {
        helper.getView<QBadgeView>(R.id.bv_goods_count).setBadgeNumber(item.totalCount)
        helper.getView<View>(R.id.tv_menu_name).isSelected = selectPosition == helper.layoutPosition
        helper.setText(R.id.tv_menu_name, item.menuName ?: "")
    }

    fun notifyItemGoodsCountChanged(position: Int, isAddCount: Boolean) {
        val menu = getItem(position) ?: return
        // Moves the badge by exactly one per call.
        menu.totalCount = if(isAddCount)menu.totalCount + 1 else menu.totalCount - 1
        // Only a row on screen is redrawn now; others pick up totalCount when convert next binds
        // them.
        val holder = recyclerView.findViewHolderForLayoutPosition(position) as? BaseViewHolder
        holder?.let {
            val badgeView = it.getView<View>(R.id.bv_goods_count) as? QBadgeView
            badgeView?.setBadgeNumber(menu.totalCount)
        }
    }

    /**
     * 重新计算左侧左边上的总数量
     */
    fun notifyGoodsCountChanged() {
        // Each menu's total is rebuilt as the sum of its goods' buyCount. For example, goods with
        // counts 2 and 1 give 3, and a menu with no goods list gives 0.
        data.forEach {
            it.totalCount = 0
            it.wrapperGoodsList?.forEach { goods ->
                it.totalCount += goods.goods.buyCount
            }
        }
        notifyDataSetChanged()
    }

    fun setClickPosition(position: Int) {
        selectPosition = position
        notifyDataSetChanged()
    }

    // 选中位置上的菜单变化时重置为第一个
    override fun setNewData(newData: MutableList<StoreMenu>?) {
        // Compares the menu at selectPosition in the new list with the current one before super
        // replaces the data. If the menuId differs, or the new list is too short to have that
        // position, selection goes back to the first menu.
        if(newData?.getOrNull(selectPosition)?.menuId != data.getOrNull(selectPosition)?.menuId) {
            selectPosition = 0
        }
        super.setNewData(newData)
    }

}
