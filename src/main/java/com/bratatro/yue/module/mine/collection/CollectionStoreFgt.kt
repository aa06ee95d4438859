/*
 * Lists the user's saved stores, pages through them, and lets each one be opened or removed.
 * initView wires the adapter to the RecyclerView and registers observers on CollectionViewModel's
 * LiveData. It then requests the first page using the cached location. A delete takes three steps
 * that share deletePosition: the click records the row, the dialog's positive button asks the view
 * model to delete that store, and the likeResultData observer removes the row once a result
 * arrives.
 */
package com.bratatro.yue.module.mine.collection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.baidu.location.BDLocation
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.module.home.AllStoreApt
import com.bratatro.yue.module.main.MainFragment
import com.bratatro.yue.module.store.home.StoreHomeFgt
import com.bratatro.yue.repository.Status
import com.bratatro.yue.request.BaseResult
import com.bratatro.yue.request.NetworkError
import com.github.carecluse.superutil.CacheMemoryUtils

class CollectionStoreFgt : BaseFragment() {
    /**
     * The view model is created on first use with this fragment as its owner, so the same instance
     * serves every observer set up in initView.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(CollectionViewModel::class.java) }

    private val adapter = AllStoreApt(R.layout.item_collect_store)

    /**
     * Row index of the pending delete. It is written on a delete click and read by both the dialog
     * and the likeResultData observer.
     */
    private var deletePosition: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fgt_collection_store, container, false)

    override fun initView(view: View) {
        setTitle(getString(R.string.my_collection))

        adapter.bindToRecyclerView(view.findViewById<RecyclerView>(R.id.rv_collection_store))
        adapter.setEmptyView(R.layout.item_empty_collection_store, view.findViewById<RecyclerView>(R.id.rv_collection_store))

        // Pops back to MainFragment, passing TabSelectRunnable, which posts a tab-0 selection
        // event.
        adapter.emptyView.findViewById<View>(R.id.tv_look_more_store).setOnClickListener {
            popTo(MainFragment::class.java, false, TabSelectRunnable)
        }

        adapter.setOnLoadMoreListener({ viewModel.loadMoreList() }, view.findViewById(R.id.rv_collection_store))
        adapter.setOnItemChildClickListener { _, adapterView, position ->
            when (adapterView.id) {
                R.id.tv_delete_collect -> {
                    deletePosition = position
                    showDeleteCollect()
                }
                R.id.content -> {
                    val data = adapter.getItem(position)

                    start(StoreHomeFgt.newInstance(data!!.storeId))
                }
            }
        }

        viewModel.resultStore.observe(this, Observer {
            if (null != it) {
                adapter.refreshData(it)
            }
        })

        // Maps paging status onto the adapter's load-more footer; statuses not listed here are
        // ignored.
        viewModel.refreshStatus.observe(this, Observer {
            if (null != it) {
                when (it) {
                    Status.REFRESH_SUCCESS -> {
                        adapter.refreshing = true
                    }
                    Status.LOAD_MORE_SUCCESS -> {
                        adapter.loadMoreComplete()
                    }
                    Status.LOAD_MORE_END -> {
                        adapter.loadMoreEnd()
                    }
                    Status.LOAD_MORE_FAILED -> {
                        adapter.loadMoreFail()
                    }
                    else -> {
                        // do nothing
                    }
                }
            }
        })

        viewModel.likeResultData.observe(this, Observer<BaseResult> {
            // getOrNull skips the removal when the stored index is past the end, for example
            // deletePosition 5 with three rows left.
            if (null != adapter.data.getOrNull(deletePosition)) {
                adapter.remove(deletePosition)
            }
        })

        NetworkError.instance.observeNetworks(this, viewModel.netStatus, viewModel.likeNetworkState)

        // The cached location may be absent, in which case null longitude and latitude are passed
        // to requestList.
        val location = CacheMemoryUtils.getInstance().get("location") as BDLocation?

        viewModel.requestList(location?.longitude, location?.latitude)
    }

    private fun showDeleteCollect() {
        AlertDialog.Builder(_mActivity)
            .setMessage("")
            .setNegativeButton("", null)
            .setPositiveButton("") { _, _ ->
                viewModel.deleteCollection(adapter.getItem(deletePosition)!!.storeId)
            }.show()
    }
}
