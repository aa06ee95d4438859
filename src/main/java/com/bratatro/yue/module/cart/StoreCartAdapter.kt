/*
 * Binds each cart store to a row that shows the store name and holds a nested goods list. Each row
 * view makes its goods adapter once and feeds it again on every bind, passing this adapter and the
 * store's index in the outer list. Plus and minus taps in a row go to the tapped goods wrapper.
 * Only a count that actually changed is handed back to the goods adapter. removeStore changes the
 * outer list first and tells the listener last.
 */
package com.bratatro.yue.module.cart

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.yue.R
import com.bratatro.yue.data.model.GoodsWrapper
import com.bratatro.yue.data.model.ShopCartStoreInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * One row per store of the local cart, each row listing its goods through a StoreCartGoodsAdapter.
 */
class StoreCartAdapter : BaseQuickAdapter<ShopCartStoreInfo, BaseViewHolder>(R.layout.item_cart_store) {

    /** Called after a store has left the list. */
    var onStoreRemoved: (() -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: ShopCartStoreInfo) {
        helper.setText(R.id.tv_store_name, item.store.storeName)
            .addOnClickListener(R.id.ll_store)
        val recyclerView = helper.getView<RecyclerView>(R.id.rv_cart_goods)
        // One goods adapter per row view, kept on the view and reused when the row is bound again.
        val goodsAdapter = recyclerView.adapter as? StoreCartGoodsAdapter ?: StoreCartGoodsAdapter(this).also { goods ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            goods.bindToRecyclerView(recyclerView)
            goods.setOnItemChildClickListener { _, view, position ->
                val wrapper = goods.data[position]
                val changed = when (view.id) {
                    R.id.btn_add -> wrapper.addCount()
                    R.id.btn_sub -> wrapper.reduceCount()
                    else -> false
                }
                // addCount and reduceCount each report whether anything moved, so a tap that
                // changed nothing leaves the row as it is.
                if (changed) goods.notifyItemGoodsCountChanged(position, wrapper)
            }
        }
        // indexOf matches by equality and returns the first match, so the index follows the list's
        // current order and not the holder's position.
        goodsAdapter.setNewData(item, data.indexOf(item))
    }

    /**
     * The position must be a valid index into data. notifyDataSetChanged rebinds every row, so
     * each goods adapter receives its store's new index. The listener runs only after the list has
     * changed.
     */
    fun removeStore(position: Int) {
        data.removeAt(position)
        notifyDataSetChanged()
        onStoreRemoved?.invoke()
    }
}
