package com.bratatro.yue.module.order.orderlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.module.order.orderdetail.OrderDetailFgt
import com.bratatro.yue.repository.Status
import com.bratatro.yue.request.NetworkError
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 订单列表的一页：index 0 全部，1 待付款，2 待就餐，3 已取消
 */
class OrderListFragment : BaseFragment() {

    private val viewModel: OrderListViewModel by lazy { ViewModelProviders.of(this).get(OrderListViewModel::class.java) }
    private val adapter = OrderListApt()
    private val index by lazy { arguments?.getInt("index") ?: 0 }
    private var visibleOnce = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_order_list, container, false)
    }

    override fun initView(view: View) {
        // A view made again (its tab page made again) observes for that view alone, and starts from
        // an empty list that the request below fills; its first showing needs no second request.
        adapter.setNewData(null)
        visibleOnce = false
        val refreshLayout = view.findViewById<SmartRefreshLayout>(R.id.sl_refresh_order)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_order)
        recyclerView.layoutManager = LinearLayoutManager(_mActivity)
        adapter.bindToRecyclerView(recyclerView)
        adapter.setEmptyView(R.layout.item_empty_order_list, recyclerView)
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let {
                startFragment(OrderDetailFgt.newInstance(it.merchantInfo?.storeId ?: 0L, it.orderId, true))
            }
        }
        refreshLayout.setOnRefreshListener { viewModel.refresh() }
        refreshLayout.setOnLoadMoreListener { viewModel.loadMore() }

        viewModel.orders.observe(viewLifecycleOwner, Observer {
            adapter.refreshData(it ?: return@Observer)
        })
        viewModel.refreshState.observe(viewLifecycleOwner, Observer {
            when (it) {
                Status.REFRESH_SUCCESS -> {
                    adapter.refreshing = true
                    refreshLayout.finishRefresh()
                }
                Status.REFRESH_FAILED -> refreshLayout.finishRefresh(false)
                Status.LOAD_MORE_SUCCESS -> refreshLayout.finishLoadMore()
                Status.LOAD_MORE_END -> refreshLayout.finishLoadMoreWithNoMoreData()
                Status.LOAD_MORE_FAILED -> refreshLayout.finishLoadMore(false)
                else -> {
                }
            }
        })
        NetworkError.observeNetworks(viewLifecycleOwner, viewModel.networkState)
        viewModel.requestList(index)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // 首次可见时 initView 已在加载；之后（如从订单详情返回）重新加载，显示最新的订单状态
        if (visibleOnce) viewModel.refresh() else visibleOnce = true
    }
}
