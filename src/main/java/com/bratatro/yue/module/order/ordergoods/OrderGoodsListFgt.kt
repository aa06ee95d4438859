/*
 * Shows an order's goods as one list, split into required and optional sections. newInstance
 * stores the store id, an optional discount and the goods in the fragment arguments, and onCreate
 * reads them back. initView wires the RecyclerView to an OrderGoodsApt before inflateData builds
 * the rows. inflateData refreshes the discount from the local discount card store, hands it to the
 * adapter, then groups the goods into title, content and divider items.
 */
package com.bratatro.yue.module.order.ordergoods

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.data.local.DiscountCardDBMgt
import com.bratatro.yue.data.model.Goods
import com.bratatro.yue.data.model.MultiItemGoods
import com.bratatro.yue.module.order.ordergoods.OrderGoodsApt.Companion.MULTI_TYPE_CONTENT
import com.bratatro.yue.module.order.ordergoods.OrderGoodsApt.Companion.MULTI_TYPE_DIVIDER
import com.bratatro.yue.module.order.ordergoods.OrderGoodsApt.Companion.MULTI_TYPE_TITLE

/**
 * 商品列表
 *
 * 
 */
class OrderGoodsListFgt : BaseFragment() {

    private var storeId = 0L
    private var discount: Float? = null
    private var goodsList: ArrayList<Goods>? = null
    private val adapter = OrderGoodsApt()


    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments every field keeps its default: storeId 0, no discount and no goods,
        // which yields an empty list.
        arguments?.apply {
            storeId = getLong(ARGS_STORE_ID)
            // newInstance omits the key for a null discount, so discount then stays null.
            discount = if (containsKey(ARGS_DISCOUNT)) getFloat(ARGS_DISCOUNT) else null
            goodsList = getParcelableArrayList(ARGS_GOODS_LIST)
        }
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_order_goods_list, container, false)
    }

    override
    fun initView(view: View) {
        setTitle("商品列表")
        view.findViewById<RecyclerView>(R.id.recycler_view)
            .apply {
                layoutManager = LinearLayoutManager(mActivity)
            }
            .also { adapter.bindToRecyclerView(it) }

        inflateData()
    }

    private fun inflateData() {
        // 需重新拿一下折扣
        DiscountCardDBMgt.getInstance().queryCard(storeId)?.let {
            discount = it.discount.toFloat()
        }
        adapter.discount = discount
        // 分类，用一个新列表
        val list = ArrayList<MultiItemGoods>()
        // Order within each group follows goodsList; with a null goodsList both groups are null
        // and no rows are added.
        val mustList = goodsList?.filter { it.isMust }
        val noMustList = goodsList?.filter { !it.isMust }

        // Example: goods A (must), B and C give title, A, divider, title, B, C; with no required
        // goods the list opens with the divider.
        if (!mustList.isNullOrEmpty()) {
            list.add(MultiItemGoods(MULTI_TYPE_TITLE, "必点商品", "根据就餐人数选择份数"))
            mustList.forEach { list.add(MultiItemGoods(MULTI_TYPE_CONTENT, null, null, it)) }
        }
        if (!noMustList.isNullOrEmpty()) {
            list.add(MultiItemGoods(MULTI_TYPE_DIVIDER))
            list.add(MultiItemGoods(MULTI_TYPE_TITLE, "自选商品"))
            noMustList.forEach { list.add(MultiItemGoods(MULTI_TYPE_CONTENT, null, null, it)) }
        }
        adapter.setNewData(list)
    }

    companion object {

        const val ARGS_STORE_ID = "store_id"
        const val ARGS_DISCOUNT = "discount"
        const val ARGS_GOODS_LIST = "goods_list"

        @JvmStatic
        fun newInstance(storeId: Long, discount: Float?, goodsList: ArrayList<Goods>? = null) =
            OrderGoodsListFgt().apply {
                arguments = Bundle().apply {
                    putLong(ARGS_STORE_ID, storeId)
                    // A null discount is not stored, which onCreate detects with containsKey.
                    discount?.apply { putFloat(ARGS_DISCOUNT, discount) }
                    goodsList?.apply { putParcelableArrayList(ARGS_GOODS_LIST, goodsList) }
                }
            }
    }
}
