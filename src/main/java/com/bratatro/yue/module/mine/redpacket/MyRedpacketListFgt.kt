/*
 * Shows one tab of red packets in a pull-to-refresh list, with the tab chosen by the "index"
 * argument. The first lazy display starts an auto-refresh, and its listener asks the view model to
 * load a page. The view model's network-state and list LiveData then end the refresh and fill the
 * adapter. On tab 0, tapping an item returns to MainFragment and selects its first tab.
 */
package com.bratatro.yue.module.mine.redpacket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.data.model.RedPacket
import com.bratatro.yue.eventbus.TabSelectedEvent
import com.bratatro.yue.module.main.MainFragment
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.request.NetworkError
import kotlinx.android.synthetic.main.layout_refresh_recycler_view.view.*
import org.greenrobot.eventbus.EventBus

class MyRedpacketListFgt : BaseFragment() {

    /**
     * Read from the "index" argument; stays 0 when there are no arguments or the key is absent.
     */
    private var index: Int = 0
    private val viewModel: MyRedPacketViewModel by lazy {
        ViewModelProviders.of(this).get(MyRedPacketViewModel::class.java)
    }
    private lateinit var adapter: MyRedPacketApt

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            index = it.getInt("index")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_refresh_recycler_view, container, false)
    }

    override fun initView(rootView: View) {
        adapter = MyRedPacketApt()
        rootView.recycler_view.layoutManager = LinearLayoutManager(_mActivity)
        adapter.apply {
            setEmptyView(R.layout.layout_empty_redpacket, rootView.recycler_view)
            bindToRecyclerView(rootView.recycler_view)
            // Only tab 0 reacts to taps; the cast needs the parent to be a MyRedPacketFgt.
            onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                    if (index == 0) {
                        // Go back to the main screen and switch it to its first tab
                        (parentFragment as MyRedPacketFgt).popTo(
                            MainFragment::class.java, false
                        ) { EventBus.getDefault().post(TabSelectedEvent(0)) }
                    }
                }
        }

        // Must run after the adapter is assigned, since the list observer writes to the lateinit
        // adapter.
        requestListeners()

        rootView.refresh_layout.setOnRefreshListener {
            // Maps the tab to a page: index 0 loads 1 and index 1 loads 0.
            viewModel.loadPage(Math.abs(index - 1))
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        // autoRefresh fires the refresh listener above, which starts the first load.
        view?.refresh_layout?.autoRefresh()
    }

    private fun requestListeners() {
        viewModel.networkState().observe(this, Observer { state ->
            if (state == NetworkState.LOADED) {
                view?.refresh_layout?.finishRefresh()
            }
            // Checked apart from LOADED: any state carrying an error reports it and ends the
            // refresh as failed.
            state?.throwable?.let {
                NetworkError.instance.handleError(context, it)
                view?.refresh_layout?.finishRefresh(false)
            }
        })
        viewModel.redPackets().observe(this, Observer<List<RedPacket>> { packets ->
            adapter.setNewData(packets)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
