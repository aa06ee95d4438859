package com.bratatro.yue.module.store.menu

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.yue.data.model.Store
import com.bratatro.yue.data.model.StoreMenu
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.GoodsRepository
import com.bratatro.yue.repository.NetworkState

class StoreMenuViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: GoodsRepository = GoodsRepository.getInstance()

    private val storeResult = MutableLiveData<Detailing<Store>>()
    private val menusResult = MutableLiveData<Detailing<List<StoreMenu>>>()

    /**
     * 店铺信息（标题用店名）
     */
    val resultData: LiveData<Store> = Transformations.switchMap(storeResult) { it.data }
    val networkState: LiveData<NetworkState> = Transformations.switchMap(storeResult) { it.networkState }

    /**
     * 菜单及其商品；刷新状态跟随菜单请求
     */
    val menus: LiveData<List<StoreMenu>> = Transformations.switchMap(menusResult) { it.data }
    val refreshState: LiveData<NetworkState> = Transformations.switchMap(menusResult) { it.networkState }

    /**
     * 重新加载店铺信息和菜单
     */
    fun refresh(storeId: Long) {
        storeResult.value = repository.getStoreHomeInfo(storeId)
        menusResult.value = repository.storeHomeGoodsList(storeId)
    }

    /**
     * 加载菜单；已经加载过时不再重复请求
     */
    fun getMenus(storeId: Long) {
        if (menusResult.value == null) {
            menusResult.value = repository.storeHomeGoodsList(storeId)
        }
    }
}
