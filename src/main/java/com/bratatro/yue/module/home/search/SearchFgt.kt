/*
 * Searches stores for a keyword that is typed or picked from history, and stores each searched
 * keyword in an ObjectBox box. A search saves the keyword, swaps the history panel for the result
 * list, and sets result to a new paged Listing from GoodsRepository. The three switchMap LiveData
 * then follow that listing. Pull-to-refresh and load-more call the current listing's functions,
 * and refreshStatus decides how the refresh layout closes its indicators. Each time history is
 * read, it is trimmed to the HISTORY_SIZE newest entries.
 */
package com.bratatro.yue.module.home.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.location.BDLocation
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.data.model.SearchKeyword
import com.bratatro.yue.data.model.SearchKeyword_
import com.bratatro.yue.data.model.ServiceCity
import com.bratatro.yue.data.model.Store
import com.bratatro.yue.module.home.AllStoreApt
import com.bratatro.yue.module.store.home.StoreHomeFgt
import com.bratatro.yue.repository.GoodsRepository
import com.bratatro.yue.repository.Listing
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.repository.Status
import com.bratatro.yue.request.NetworkError
import com.bratatro.yue.utilitie.Constants
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.carecluse.superutil.CacheMemoryUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.objectbox.Box
import io.objectbox.BoxStore

/**
 * Store search in the current city, nearest first, paged; the keywords searched are kept as a
 * history in the SearchKeyword box, newest first.
 */
class SearchFgt : BaseFragment() {

    companion object {
        /**
         * Both the number of history rows shown and the number kept in the box.
         */
        private const val HISTORY_SIZE = 10

        @JvmStatic
        fun newInstance(): SearchFgt {
            return SearchFgt()
        }
    }

    /**
     * The box is opened on first use, which needs a default BoxStore to have been built before
     * then.
     */
    private val keywordBox: Box<SearchKeyword> by lazy { BoxStore.getDefault().boxFor(SearchKeyword::class.java) }
    private val storeApt = AllStoreApt()
    private val historyApt = object : BaseQuickAdapter<SearchKeyword, BaseViewHolder>(R.layout.item_search_history) {
        override fun convert(helper: BaseViewHolder, item: SearchKeyword) {
            helper.setText(R.id.tv_keyword, item.keyword)
        }
    }

    /**
     * Stays empty until the first search, so refresh and load-more do nothing before one.
     */
    private val result = MutableLiveData<Listing<Store>>()
    private val refreshStatus: LiveData<Status> = Transformations.switchMap(result) { it.refreshState }
    private val stores: LiveData<List<Store>> = Transformations.switchMap(result) { it.pagedList }
    private val networkState: LiveData<NetworkState> = Transformations.switchMap(result) { it.networkState }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_search, container, false)
    }

    override fun initView(view: View) {
        setTitle("搜索")
        val etSearch = view.findViewById<EditText>(R.id.et_search)
        // Returning true only for the search action consumes it; any other action falls through to
        // the default handling.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(etSearch.text.toString())
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        view.findViewById<View>(R.id.tv_search_action).setOnClickListener { search(etSearch.text.toString()) }
        view.findViewById<View>(R.id.tv_clear_history).setOnClickListener {
            keywordBox.removeAll()
            refreshHistory()
        }

        val rvHistory = view.findViewById<RecyclerView>(R.id.rv_history)
        rvHistory.layoutManager = LinearLayoutManager(_mActivity)
        historyApt.bindToRecyclerView(rvHistory)
        historyApt.setOnItemClickListener { _, _, position ->
            val keyword = historyApt.data[position].keyword ?: ""
            etSearch.setText(keyword)
            search(keyword)
        }
        refreshHistory()

        val rvStore = view.findViewById<RecyclerView>(R.id.rv_store)
        rvStore.layoutManager = LinearLayoutManager(_mActivity)
        storeApt.bindToRecyclerView(rvStore)
        storeApt.setOnItemClickListener { _, _, position ->
            startFragment(StoreHomeFgt.newInstance(storeApt.data[position].storeId))
        }

        val refreshLayout = view.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refreshLayout.setOnRefreshListener { result.value?.refresh?.invoke() }
        refreshLayout.setOnLoadMoreListener { result.value?.loadMore?.invoke() }

        refreshStatus.observe(this, Observer {
            // A null status is skipped. Each listed status closes the matching indicator, and
            // every other status ends the refresh as failed.
            when (it ?: return@Observer) {
                Status.REFRESH_SUCCESS -> {
                    storeApt.refreshing = true
                    refreshLayout.finishRefresh()
                }
                Status.LOAD_MORE_SUCCESS -> refreshLayout.finishLoadMore()
                Status.LOAD_MORE_END -> refreshLayout.finishLoadMoreWithNoMoreData()
                Status.LOAD_MORE_FAILED -> refreshLayout.finishLoadMore(false)
                else -> refreshLayout.finishRefresh(false)
            }
        })
        stores.observe(this, Observer {
            // A null list is ignored, so the shown stores stay as they are.
            storeApt.refreshData(it ?: return@Observer)
        })
        networkState.observe(this, Observer {
            NetworkError.handleError(context, it?.throwable)
        })
    }

    private fun search(text: String) {
        val keyword = text.trim()
        // Blank or whitespace-only input does nothing: no history entry and no request.
        if (keyword.isEmpty()) return
        // A keyword searched again moves to the top of the history.
        keywordBox.remove(keywordBox.query().equal(SearchKeyword_.keyword, keyword).build().find())
        // put gives the new entity a fresh id, higher than the ids before it. The newest-first
        // order in refreshHistory relies on this.
        keywordBox.put(SearchKeyword(keyword = keyword))
        refreshHistory()

        // After the view is gone these calls find nothing and change nothing.
        view?.findViewById<View>(R.id.ll_history)?.visibility = View.GONE
        view?.findViewById<View>(R.id.refresh_layout)?.visibility = View.VISIBLE
        // When no city or location is cached, null city id and coordinates go to the repository.
        val city = CacheMemoryUtils.getInstance().get(Constants.CACHE_CURRENT_CITY) as ServiceCity?
        val location = CacheMemoryUtils.getInstance().get(Constants.CACHE_LOCATION) as BDLocation?
        result.value = GoodsRepository.getInstance()
            .searchStores(city?.cityId, keyword, location?.longitude, location?.latitude)
    }

    private fun refreshHistory() {
        // Example: with 12 stored keywords, newest first, drop removes the two oldest from the box
        // and take shows the other ten.
        val keywords = keywordBox.query().orderDesc(SearchKeyword_.id).build().find()
        // Only the newest keywords are kept.
        keywordBox.remove(keywords.drop(HISTORY_SIZE))
        historyApt.setNewData(keywords.take(HISTORY_SIZE))
    }
}
