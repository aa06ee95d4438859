/*
 * Shows the cart tab from local data only. Stores come from CartStoreDBMgt, and each store is
 * paired with its goods from GoodsDBMgt. The list is rebuilt every time the tab becomes visible.
 * The clear button empties the list and posts ShopCartCleanEvent for subscribers. After each
 * change, the empty view is shown or hidden to match the adapter's data.
 */
package com.bratatro.yue.module.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.data.local.CartStoreDBMgt
import com.bratatro.yue.data.local.GoodsDBMgt
import com.bratatro.yue.data.model.ShopCartStoreInfo
import com.bratatro.yue.eventbus.ShopCartCleanEvent
import com.bratatro.yue.module.store.menu.StoreMenuFgt
import org.greenrobot.eventbus.EventBus

/**
 * The cart tab: the goods kept locally, grouped by store. A store opens its menu; a store whose
 * goods all reach none leaves the list.
 */
class ShoppingCartFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): ShoppingCartFragment {
            return ShoppingCartFragment()
        }
    }

    /**
     * Created with the fragment rather than the view, so it outlives a rebuilt view and is bound
     * again in initView.
     */
    private val adapter = StoreCartAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_shopping_cart, container, false)
    }

    override fun initView(view: View) {
        setTitle("购物车")
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_cart)
        recyclerView.layoutManager = LinearLayoutManager(_mActivity)
        adapter.bindToRecyclerView(recyclerView)
        // Whenever the adapter invokes onStoreRemoved, the empty view is checked against the
        // remaining data.
        adapter.onStoreRemoved = { showEmpty() }
        adapter.setOnItemChildClickListener { _, child, position ->
            if (child.id == R.id.ll_store) {
                // position indexes adapter.data. The store's menu opens through startFragment,
                // that is, through MainFragment.
                startFragment(StoreMenuFgt.newInstance(adapter.data[position].store.storeId))
            }
        }
        view.findViewById<View>(R.id.tv_clear_cart).setOnClickListener { clearCart() }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Read again each time the tab is seen: goods may have been added in a store's menu meanwhile.
        loadCart()
    }

    private fun loadCart() {
        val goodsMgt = GoodsDBMgt.getInstance()
        // A null store list counts as empty.
        adapter.setNewData(CartStoreDBMgt.getInstance().queryStoreList().orEmpty().mapNotNull { store ->
            val goods = goodsMgt.queryAllGoods(store.storeId).orEmpty()
            // A store is left out when every goods has buyCount 0. For example, counts of 0 and 0
            // hide the store, while 0 and 2 show it.
            if (goods.any { it.buyCount > 0 }) ShopCartStoreInfo(store, goods) else null
        })
        showEmpty()
    }

    private fun clearCart() {
        val goodsMgt = GoodsDBMgt.getInstance()
        // Goods are cleared store by store, only for the stores now listed.
        adapter.data.forEach { goodsMgt.clearStoreGoods(it.store.storeId) }
        // Passing null leaves the adapter with an empty list, so showEmpty then shows the empty
        // view.
        adapter.setNewData(null)
        showEmpty()
        // Posted after the local data is gone, so a subscriber that reads the cart finds it empty.
        EventBus.getDefault().post(ShopCartCleanEvent())
    }

    private fun showEmpty() {
        // view is null once the view is destroyed; then nothing changes.
        view?.findViewById<View>(R.id.tv_empty_cart)?.visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
    }
}
