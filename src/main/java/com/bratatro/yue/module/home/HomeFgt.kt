/*
 * Home screen fragment that shows a banner, a search bar, a ticket marquee, and featured and
 * all-store lists for one service city. initView attaches LiveData observers and calls
 * viewModel.loadInitial. The first home result stores the service cities and starts a single
 * location request. A location fix, or a fallback, is cached and posted as a CityChangeEvent.
 * onCityChange handles that event by reloading home and all stores for the chosen city. A
 * pull-to-refresh ends successfully only after both store lists report back, while any failure
 * ends it at once.
 */
package com.bratatro.yue.module.home

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.base.YueApplication
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.data.model.ServiceCity
import com.bratatro.yue.eventbus.CityChangeEvent
import com.bratatro.yue.module.home.choosecity.ChooseCityFgt
import com.bratatro.yue.module.home.scan.ScanFgt
import com.bratatro.yue.module.home.search.SearchFgt
import com.bratatro.yue.module.mine.login.LoginActivity
import com.bratatro.yue.module.store.home.StoreHomeFgt
import com.bratatro.yue.module.suggest.SuggestFgt
import com.bratatro.yue.repository.Status
import com.bratatro.yue.request.NetworkError
import com.bratatro.yue.utilitie.permission.PermissionRationaleDialog
import com.bratatro.yue.utilitie.glide.BannerGlideImageLoader
import com.bratatro.yue.widget.MarqueeTextView
import com.github.carecluse.superutil.SizeUtils
import com.github.carecluse.superutil.ScreenUtils
import com.github.carecluse.superutil.ToastUtils
import com.github.carecluse.superutil.CacheMemoryUtils
import com.github.carecluse.superutil.CacheDiskUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.youth.banner.Banner
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFgt : BaseFragment(), View.OnClickListener {

    companion object {

        @JvmStatic
        fun newInstance(): HomeFgt {
            return HomeFgt()
        }
    }

    /**
     * Scoped to this fragment through ViewModelProviders.of(this). It is created on first access,
     * which happens in initView or onSupportVisible.
     */
    private val viewModel: HomeViewModel by lazy {
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }
    private val featuredStoreApt = FeaturedStoreApt()
    private val allStoreApt = AllStoreApt()
    /**
     * serviceCities and defaultCity come from the latest home result. currentCity stays null until
     * a location result, a fallback or a CityChangeEvent sets it.
     */
    private var serviceCities: List<ServiceCity>? = null
    private var defaultCity: ServiceCity? = null
    private var currentCity: ServiceCity? = null
    /**
     * These flags record whether the featured list and the all-store list have arrived since the
     * last pull-to-refresh. finishRefresh(true) needs both of them.
     */
    private var isFeatureRefresh = false
    private var isAllRefresh = false

    private val locationClient = LocationClient(YueApplication.getInstance())
    private val locationListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            // A null location gives a null locType, so it also falls into the else branch and
            // counts as a failure.
            when (location?.locType) {
                BDLocation.TypeGpsLocation,
                BDLocation.TypeNetWorkLocation,
                BDLocation.TypeOffLineLocation -> {
                    // The client is stopped as soon as a usable fix arrives, so at most one city
                    // is chosen per request.
                    locationClient.stop()
                    // The city is matched by exact name against the address city. If no name
                    // matches, defaultCity is used, and then the hard-coded ServiceCity. For
                    // example, an address city missing from serviceCities, with defaultCity null,
                    // gives the hard-coded city.
                    currentCity = serviceCities?.firstOrNull { city ->
                        city.cityName == location?.address?.city
                    } ?: defaultCity ?: ServiceCity(310100, "上海市")
                    cacheLocation(location, currentCity)
                }
                else -> locationFailed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initLocation runs here, before any view exists. The listener is therefore registered
        // before requestLocation can restart the client.
        initData()
        initLocation()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Grab tickets are reloaded each time the fragment becomes visible, so the marquee is
        // refreshed on every return to this screen.
        viewModel.loadGrabTickets()
    }

    override fun onResume() {
        super.onResume()
        // Autoplay follows the resume/pause cycle. The safe calls cover the case where the view
        // has not been created yet.
        this.view?.findViewById<Banner?>(R.id.banner)?.startAutoPlay()
    }

    override fun onPause() {
        super.onPause()
        this.view?.findViewById<Banner?>(R.id.banner)?.stopAutoPlay()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_home, container, false)
    }

    override fun onDestroy() {
        // The client is stopped and the listener removed before super.onDestroy, so no fix is
        // delivered to a destroyed fragment.
        locationClient.stop()
        locationClient.unRegisterLocationListener(locationListener)
        super.onDestroy()
    }

    override fun initView(view: View) {
        initAni(view)
        view.findViewById<AppCompatTextView>(R.id.tv_city).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.fl_search).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.fl_title_back).setOnClickListener(this)
        view.findViewById<View>(R.id.iv_scan).setOnClickListener(this)
        view.findViewById<Banner>(R.id.banner).setImageLoader(BannerGlideImageLoader())
        view.findViewById<Banner>(R.id.banner).isAutoPlay(true)
        // Banner pages change every 3000 ms.
        view.findViewById<Banner>(R.id.banner).setDelayTime(3000)
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnRefreshListener {
            // Refreshing before the home data has listed service cities, or before a city is
            // known, only closes the header. Both flags are reset so that finishRefresh waits for
            // both lists again.
            if (!serviceCities.isNullOrEmpty() && currentCity != null) {
                isFeatureRefresh = false
                isAllRefresh = false
                // This home reload does not start a new location request, because currentCity is
                // already non-null.
                viewModel.loadHome(currentCity!!.cityId)
                viewModel.refresh()
            } else {
                finishRefresh(false)
            }
        }
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnLoadMoreListener {
            viewModel.loadMore()
        }
        // Featured stores scroll horizontally, and all stores scroll vertically.
        view.findViewById<RecyclerView>(R.id.rv_featured_store).layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.rv_all_store).layoutManager = LinearLayoutManager(_mActivity)
        featuredStoreApt.bindToRecyclerView(view.findViewById<RecyclerView>(R.id.rv_featured_store))
        allStoreApt.bindToRecyclerView(view.findViewById<RecyclerView>(R.id.rv_all_store))
        featuredStoreApt.setOnItemClickListener { _, _, position ->
            startFragment(StoreHomeFgt.newInstance(featuredStoreApt.data[position].storeId))
        }
        allStoreApt.setOnItemClickListener { _, _, position ->
            startFragment(StoreHomeFgt.newInstance(allStoreApt.data[position].storeId))
        }
        // Observers are attached before loadInitial is called.
        requestListeners()
        viewModel.loadInitial()
    }

    private fun initAni(view: View) {
        val titleHeight = SizeUtils.dp2px(32f)
        // threshold is the scroll offset where the title bar is half faded in. For example, a 1080
        // px wide screen at density 3 gives titleHeight 96 and threshold 1080*28/75 - 48 - 75 =
        // 403 - 123 = 280.
        val threshold = ScreenUtils.getScreenWidth() * 28 / 75 - titleHeight / 2 - SizeUtils.dp2px(25f)
        view.findViewById<NestedScrollView>(R.id.scroll_view)
            .setOnScrollChangeListener { _, _, scrollY, _, _ ->
                val titleAlpha = ((scrollY + titleHeight / 2 - threshold).toFloat() / titleHeight).coerceIn(0f, 1f)
                view.findViewById<FrameLayout>(R.id.fl_title_back).alpha = titleAlpha
                // The bar accepts taps only when it is mostly visible. setOnClickListener makes a
                // view clickable even when given null, so isClickable is cleared afterwards.
                // Without that, the faint bar would swallow taps.
                if (titleAlpha > 0.7) {
                    view.findViewById<FrameLayout>(R.id.fl_title_back).setOnClickListener(this)
                } else {
                    view.findViewById<FrameLayout>(R.id.fl_title_back).setOnClickListener(null)
                    view.findViewById<FrameLayout>(R.id.fl_title_back).isClickable = false
                }
                // The title background reaches full opacity at scrollY == threshold, which is half
                // a title height before the title bar itself does.
                view.findViewById<View>(R.id.v_title_back).alpha = (scrollY / threshold.toFloat()).coerceIn(0f, 1f)
                // The search box fades out exactly as the title bar fades in.
                val searchAlpha = 1f - view.findViewById<FrameLayout>(R.id.fl_title_back).alpha
                view.findViewById<FrameLayout>(R.id.fl_search).alpha = searchAlpha
                // The city text goes from grey 56 when the bar is opaque to 255 when it is hidden.
                // For example, searchAlpha = 0.5 gives 155.
                val grey = (searchAlpha * 199).toInt() + 56
                view.findViewById<AppCompatTextView>(R.id.tv_city).setTextColor(Color.argb(255, grey, grey, grey))
                // The city label's background is optional, so its alpha is set only if a
                // background exists.
                view.findViewById<AppCompatTextView>(R.id.tv_city).background?.alpha = (255 * searchAlpha).toInt()
            }
    }

    private fun requestListeners() {
        // Every observer is bound to the fragment's lifecycle through observe(this).
        viewModel.networkState.observe(this, Observer {
            NetworkError.instance.handleNetworkState(_mActivity, it)
        })
        viewModel.home.observe(this, Observer { home ->
            home ?: return@Observer
            view?.findViewById<TextView?>(R.id.tv_search)?.hint = home.searchTip
            view?.findViewById<TextView?>(R.id.tv_search_mask)?.hint = home.searchTip
            view?.findViewById<Banner?>(R.id.banner)?.setImages(home.banners)
            view?.findViewById<Banner?>(R.id.banner)?.start()
            serviceCities = home.serviceCities
            defaultCity = home.defaultCity
            // The refund ratio is stored on disk under "refund_ratio", and only when the response
            // carries one.
            home.storeRefoundRatio?.let { CacheDiskUtils.getInstance().put("refund_ratio", it) }
            if (home.banners.isNotEmpty()) {
                // A banner tap opens a page only when that banner has a non-empty adUrl. Banners
                // with an empty adUrl do nothing.
                view?.findViewById<Banner?>(R.id.banner)?.setOnBannerListener { position ->
                    if (home.banners[position].adUrl.isNotEmpty()) {
                        startFragment(SuggestFgt.newSimpleInstance(home.banners[position].adUrl))
                    }
                }
            }
            // Located only after serviceCities and defaultCity are stored, because the location
            // listener matches against them; only while no city is known, as a fix reloads home.
            if (currentCity == null) requestLocation()
        })
        viewModel.homeError.observe(this, Observer {
            // A null error, or one without a throwable, returns before finishRefresh, so the
            // refresh header stays open.
            NetworkError.instance.handleError(context, it?.throwable ?: return@Observer)
            finishRefresh(false)
        })
        viewModel.featuredStores.observe(this, Observer {
            // The flag is set before finishRefresh(true), so the header closes here only if the
            // all-store list has already succeeded.
            isFeatureRefresh = true
            finishRefresh(true)
            view?.findViewById<TextView?>(R.id.tv_feature_title)?.visibility = View.VISIBLE
            featuredStoreApt.setNewData(it)
        })
        viewModel.featuredError.observe(this, Observer {
            NetworkError.instance.handleError(context, it?.throwable ?: return@Observer)
            finishRefresh(false)
        })
        // Refresh outcomes and load-more outcomes arrive on the same status stream. Statuses not
        // listed are ignored.
        viewModel.refreshStatus.observe(this, Observer {
            when (it ?: return@Observer) {
                Status.REFRESH_SUCCESS -> {
                    // The header closes here only if the featured list has already arrived. For
                    // example, featured first gives flags (true, false) and no close, and this
                    // success then makes both true and closes it.
                    isAllRefresh = true
                    allStoreApt.refreshing = true
                    finishRefresh(true)
                    view?.findViewById<TextView?>(R.id.tv_all_title)?.visibility = View.VISIBLE
                }
                Status.REFRESH_FAILED -> {
                    finishRefresh(false)
                }
                Status.LOAD_MORE_SUCCESS -> {
                    view?.findViewById<SmartRefreshLayout?>(R.id.refresh_layout)?.finishLoadMore()
                }
                Status.LOAD_MORE_END -> {
                    view?.findViewById<SmartRefreshLayout?>(R.id.refresh_layout)?.finishLoadMoreWithNoMoreData()
                }
                Status.LOAD_MORE_FAILED -> {
                    view?.findViewById<SmartRefreshLayout?>(R.id.refresh_layout)?.finishLoadMore(false)
                }
                else -> {

                }
            }
        })
        viewModel.allStores.observe(this, Observer {
            allStoreApt.refreshData(it ?: return@Observer)
        })
        viewModel.allError.observe(this, Observer {
            NetworkError.instance.handleError(context, it?.throwable)
        })
        viewModel.grabTickets.observe(this, Observer { tickets ->
            view?.findViewById<MarqueeTextView?>(R.id.tv_marquee)?.let { marquee ->
                marquee.setList(tickets.map {
                    "${it.phone} ${if (it.timeInterval == 0) 1 else it.timeInterval}分钟前 抢到一张${it.discount}折券"
                })
                marquee.startScroll()
            }
        })
    }

    /**
     * A failure always closes the header at once. A success closes it only when both lists have
     * reported since the flags were last reset.
     */
    private fun finishRefresh(success: Boolean) {
        if (success) {
            if (isFeatureRefresh && isAllRefresh) {
                view?.findViewById<SmartRefreshLayout?>(R.id.refresh_layout)?.finishRefresh()
            }
        } else {
            view?.findViewById<SmartRefreshLayout?>(R.id.refresh_layout)?.finishRefresh(false)
        }
    }

    private fun requestLocation() {
        // The location permission group is requested with a rationale dialog. The client is
        // restarted only once the permission is granted. With scanSpan 0, that yields a single fix
        // delivered to locationListener.
        AndPermission.with(this)
            .runtime()
            .permission(Permission.Group.LOCATION)
            .rationale(PermissionRationaleDialog())
            .onGranted(object : Action<List<String>> {
                override fun onAction(data: List<String>?) {
                    locationClient.restart()
                }
            })
            .onDenied(object : Action<List<String>> {
                override fun onAction(data: List<String>?) {
                    ToastUtils.showShort(R.string.error_location)
                    // A denial still sets a fallback city through locationFailed, so the screen
                    // gets a city without location.
                    locationFailed()
                    // The settings dialog is shown only when the denied permissions are always
                    // denied.
                    if (AndPermission.hasAlwaysDeniedPermission(this@HomeFgt, data)) {
                        showSettingDlg(data!!)
                    }
                }
            }).start()
    }

    private fun showSettingDlg(data: List<String>) {
        // transformText turns the permission names into readable labels, which are joined one per
        // line into the dialog message.
        val permissionNames = Permission.transformText(_mActivity, data)
        val text = context?.getString(R.string.message_permission_always_failed,
            TextUtils.join("\n", permissionNames))
        // The dialog cannot be cancelled by tapping outside it. The user has to choose settings or
        // cancel.
        AlertDialog.Builder(_mActivity)
            .setCancelable(false)
            .setTitle(R.string.title_dialog)
            .setMessage(text)
            .setPositiveButton(R.string.setting, DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                // This opens the app's permission settings, with request code 0.
                AndPermission.with(this).runtime().setting().start(0)
            })
            .setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            })
            .show()
    }

    /**
     * This subscriber runs on the main thread whatever thread posted the event, so the UI updates
     * here are made on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCityChange(changeEvent: CityChangeEvent) {
        currentCity = changeEvent.city
        view?.findViewById<AppCompatTextView?>(R.id.tv_city)?.text = changeEvent.city.cityName
        // The coordinates are the last fix cached in memory. A failed location does not overwrite
        // it, because cacheLocation skips null. The coordinates are null only when no fix was ever
        // cached.
        val location = CacheMemoryUtils.getInstance().get("location") as BDLocation?
        viewModel.loadHome(currentCity!!.cityId)
        viewModel.loadAllStores(currentCity!!.cityId, location?.longitude, location?.latitude)
    }

    /**
     * Two paths lead here: a location result of an unusable type, or a permission denial. The
     * fallback is the home's defaultCity, otherwise the hard-coded city. The city is cached and
     * posted without a location.
     */
    fun locationFailed() {
        ToastUtils.showShort("定位失败，请开启定位服务后重试")
        currentCity = defaultCity ?: ServiceCity(310100, "上海市")
        cacheLocation(null, currentCity)
    }

    /**
     * The location and the city are stored in the memory cache under "location" and
     * "current_city". A CityChangeEvent is posted only when a city is given.
     */
    private fun cacheLocation(location: BDLocation?, city: ServiceCity?) {
        location?.let { CacheMemoryUtils.getInstance().put("location", location) }
        city?.let {
            CacheMemoryUtils.getInstance().put("current_city", city)
            EventBus.getDefault().post(CityChangeEvent(city))
        }
    }

    private fun initLocation() {
        val option = LocationClientOption()
        // 高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        // 返回百度经纬度坐标
        option.coorType = "bd09ll"
        // 单次定位
        option.scanSpan = 0
        // 使用GPS
        option.openGps = true
        // 需要返回地址信息
        option.setIsNeedAddress(true)
        option.setIgnoreKillProcess(false)
        // 过滤GPS仿真结果
        option.setEnableSimulateGps(false)
        // Configuring the client does not start it. Location begins only when requestLocation is
        // granted and restarts the client.
        locationClient.locOption = option
        locationClient.registerLocationListener(locationListener)
    }

    override fun onClick(v: View?) {
        // Taps on the city label, the scan icon and the search views go to the screens below. Any
        // other view id does nothing.
        when {
            v?.id == R.id.tv_city -> {
                startFragment(ChooseCityFgt.newInstance())
            }
            v?.id == R.id.iv_scan -> {
                // Scanning needs a cached user. Without one, the login activity opens instead.
                if (UserCache.getInstance().queryUser() == null) {
                    startActivity(Intent(_mActivity, LoginActivity::class.java))
                } else {
                    startFragment(ScanFgt.newInstance())
                }
            }
            v?.id == R.id.tv_search
                    || v?.id == R.id.tv_search_mask
                    || v?.id == R.id.fl_search
                    || v?.id == R.id.fl_title_back -> {
                startFragment(SearchFgt.newInstance())
            }
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        // The status bar is made transparent with dark icons. view!! assumes the view is already
        // created when this runs.
        com.gyf.barlibrary.ImmersionBar
            .with(this)
            .statusBarView(view!!.findViewById(R.id.v_status_bar))
            .transparentStatusBar()
            .statusBarDarkFont(true, 0.16f)
            .init()
    }

}
