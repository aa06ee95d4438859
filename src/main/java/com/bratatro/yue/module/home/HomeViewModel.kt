/*
 * Holds the home tab's four sources: home data, featured stores, the paged list of all stores, and
 * grab tickets. Each load method puts a fresh repository result into its MutableLiveData. The
 * public LiveData follow that result through switchMap, so observers subscribe once and always see
 * the latest request. Home data and featured stores are loaded together once a city id is known.
 * refresh and loadMore act on whichever store listing is current.
 */
package com.bratatro.yue.module.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.yue.data.model.GrabTicket
import com.bratatro.yue.data.model.Home
import com.bratatro.yue.data.model.Store
import com.bratatro.yue.repository.CommonRepository
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.GoodsRepository
import com.bratatro.yue.repository.Listing
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.repository.Status

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Both repositories are fetched on first use, which is the first load call.
     */
    private val commonRepository by lazy { CommonRepository.getInstance() }
    private val goodsRepository by lazy { GoodsRepository.getInstance() }

    private val homeResult = MutableLiveData<Detailing<Home>>()
    private val featuredResult = MutableLiveData<Detailing<List<Store>>>()
    private val allResult = MutableLiveData<Listing<Store>>()
    private val ticketResult = MutableLiveData<Detailing<List<GrabTicket>>>()

    /**
     * Load state of the home data; its errors go out through homeError only, so they are shown once.
     */
    val networkState: LiveData<NetworkState> = Transformations.map(
        Transformations.switchMap(homeResult) { it.networkState }) {
        // A state carrying a throwable is replaced by loaded, so a failure ends the loading
        // indicator without showing an error here. A null state passes through as null.
        if (it?.throwable == null) it else NetworkState.loaded()
    }
    val home: LiveData<Home> = Transformations.switchMap(homeResult) { it.data }
    val homeError: LiveData<NetworkState> = Transformations.switchMap(homeResult) { it.networkState }

    val featuredStores: LiveData<List<Store>> = Transformations.switchMap(featuredResult) { it.data }
    val featuredError: LiveData<NetworkState> = Transformations.switchMap(featuredResult) { it.networkState }

    val refreshStatus: LiveData<Status> = Transformations.switchMap(allResult) { it.refreshState }
    val allStores: LiveData<List<Store>> = Transformations.switchMap(allResult) { it.pagedList }
    val allError: LiveData<NetworkState> = Transformations.switchMap(allResult) { it.networkState }

    val grabTickets: LiveData<List<GrabTicket>> = Transformations.switchMap(ticketResult) { it.data }

    /** The home data before any city is known. */
    fun loadInitial() {
        // Featured stores are not loaded here because they need a city id.
        homeResult.value = commonRepository.getHomePage()
    }

    /** The home data and the city's featured stores. */
    fun loadHome(cityId: Long) {
        homeResult.value = commonRepository.getHomePage()
        featuredResult.value = goodsRepository.getFeatureStores(cityId)
    }

    fun loadAllStores(cityId: Long, longitude: Double?, latitude: Double?) {
        // The keyword is null, so every store of the city is listed. Longitude and latitude may be
        // null when no location is known.
        allResult.value = goodsRepository.searchStores(cityId, null, longitude, latitude)
    }

    fun refresh() {
        // Before the first loadAllStores there is no listing, so this does nothing. The same holds
        // for loadMore.
        allResult.value?.refresh?.invoke()
    }

    fun loadMore() {
        allResult.value?.loadMore?.invoke()
    }

    fun loadGrabTickets() {
        // Each call replaces the ticket result, and grabTickets switches to the new data.
        ticketResult.value = goodsRepository.getGrabTicket()
    }
}
