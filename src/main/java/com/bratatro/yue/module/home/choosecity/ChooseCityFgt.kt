/*
 * Shows the cached current city, then fills the list with the service cities returned by
 * CommonRepository. A tap stores the picked city in the shared memory cache before posting
 * CityChangeEvent. That order means anything that reads the cache when the event arrives already
 * finds the new city. Network errors from the city request go to NetworkError, and each data
 * emission replaces the whole list.
 */
package com.bratatro.yue.module.home.choosecity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.data.model.ServiceCity
import com.bratatro.yue.eventbus.CityChangeEvent
import com.bratatro.yue.repository.CommonRepository
import com.bratatro.yue.request.NetworkError
import com.bratatro.yue.utilitie.Constants
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.carecluse.superutil.CacheMemoryUtils
import org.greenrobot.eventbus.EventBus

/**
 * Lists the server's service cities. A tap caches the city and posts CityChangeEvent, as a location
 * fix does on the home page, then goes back.
 */
class ChooseCityFgt : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): ChooseCityFgt {
            return ChooseCityFgt()
        }
    }

    /**
     * The adapter is created with the fragment and is attached to the RecyclerView only in
     * initView.
     */
    private val adapter = object : BaseQuickAdapter<ServiceCity, BaseViewHolder>(R.layout.item_choose_city) {
        override fun convert(helper: BaseViewHolder, item: ServiceCity) {
            helper.setText(R.id.tv_city_name, item.cityName)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_choose_city, container, false)
    }

    override fun initView(view: View) {
        setTitle("选择城市")
        // The cache is null until a city has been picked or set, and then the label shows an empty
        // name.
        val current = CacheMemoryUtils.getInstance().get(Constants.CACHE_CURRENT_CITY) as ServiceCity?
        view.findViewById<TextView>(R.id.tv_current_city).text = "当前城市：${current?.cityName ?: ""}"
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_city)
        recyclerView.layoutManager = LinearLayoutManager(_mActivity)
        adapter.bindToRecyclerView(recyclerView)
        adapter.setOnItemClickListener { _, _, position ->
            val city = adapter.data[position]
            // The cache is written before the event is posted, so readers of the cache see the new
            // city when the event arrives.
            CacheMemoryUtils.getInstance().put(Constants.CACHE_CURRENT_CITY, city)
            EventBus.getDefault().post(CityChangeEvent(city))
            pop()
        }
        // The request starts each time the view is set up. Both observers are tied to the
        // fragment's lifecycle.
        val cities = CommonRepository.getInstance().getServiceCity()
        cities.networkState.observe(this, Observer {
            NetworkError.handleNetworkState(_mActivity, it)
        })
        cities.data.observe(this, Observer {
            adapter.setNewData(it)
        })
    }
}
