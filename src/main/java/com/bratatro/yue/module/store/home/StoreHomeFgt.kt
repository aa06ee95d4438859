/*
 * Shows one store's home page: a header with the store's details, a horizontal date calendar, the
 * discount cards for the chosen date, and a panel for the user's grabbed card or unpaid order. The
 * fragment reads storeId from its arguments and asks StoreHomeViewModel for the store. Each store
 * result redraws the header and then calls refreshCardInfo(null), which reloads the card list and,
 * for a logged-in user, the card panel. Grabbing a card first stores it in grabCard. The grab
 * result or error code then decides which dialog or popup opens. Pull-to-refresh and three
 * EventBus events rerun the store request, so they rebuild the whole page.
 */
package com.bratatro.yue.module.store.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.yue.base.BaseActivity
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.data.local.DiscountCardDBMgt
import com.bratatro.yue.data.local.GoodsCounter
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.data.model.DiscountCard
import com.bratatro.yue.data.model.GrabCardResult
import com.bratatro.yue.data.model.Store
import com.bratatro.yue.eventbus.OrderStatusChangeEvent
import com.bratatro.yue.eventbus.ShopCartCleanEvent
import com.bratatro.yue.eventbus.UserInfoChangeEvent
import com.bratatro.yue.request.converter.CodeErrorException
import com.bratatro.yue.widget.CountDownListener
import com.bratatro.yue.widget.CountDownTextView
import com.bratatro.yue.widget.popup.CustomPopup
import com.github.carecluse.superutil.ScreenUtils
import com.github.carecluse.superutil.SizeUtils
import com.github.carecluse.superutil.TimeUtils
import com.gyf.barlibrary.ImmersionBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.subjects.PublishSubject
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale
import java.util.concurrent.TimeUnit
import com.bratatro.yue.module.store.StoreDetailFgt
import com.bratatro.yue.module.store.menu.StoreMenuFgt
import com.bratatro.yue.module.order.orderdetail.OrderDetailFgt
import com.bratatro.yue.request.NetworkError
import com.bratatro.yue.request.BaseResult
import com.bratatro.yue.utilitie.time.PriceFormatter
import com.bratatro.yue.utilitie.time.MapNavigator
import com.bratatro.yue.utilitie.Constants
import com.bratatro.yue.utilitie.glide.GlideHelper
import com.bratatro.yue.utilitie.glide.BlurTransformation
import com.bratatro.yue.utilitie.ShareModel
import com.bratatro.yue.R

/**
 * [store 店铺详情.]
 */
class StoreHomeFgt : BaseFragment() {

    /**
     * 所有状态 以及相关事件
     */
    private val viewModel: StoreHomeViewModel by lazy { ViewModelProviders.of(this).get(StoreHomeViewModel::class.java) }

    /**
     * 日历适配器
     */
    private val calendarAdapter = DiscountCalendarAdapter()

    /**
     * 折扣卡适配器
     */
    private val cardAdapter = DiscountCardAdapter()

    /**
     * 当前要抢的卡
     */
    private var grabCard: DiscountCard? = null

    /**
     * Taps on the collect item, one stream for the fragment, so that its throttle drops a second
     * tap within a second.
     */
    private val collectTaps = PublishSubject.create<MenuItem>()

    /**
     * Reads the key that newInstance writes; without an arguments bundle the id is 0.
     */
    private val storeId: Long by lazy { arguments?.getLong("storeId") ?: 0L }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fgt_store_home, container, false)
    }

    /**
     * Attaches every click listener and LiveData observer first; the first store request and the
     * EventBus registration run only at the end.
     */
    override fun initView(v: View) {
        setTitle(getString(R.string.store_home_pager))
        // Without this, onCreateOptionsMenu would not run, and the collect and share items would
        // never be created.
        setHasOptionsMenu(true)
        //刷新
        v.findViewById<SmartRefreshLayout>(R.id.sl_refresh_store).setEnableLoadMore(false)
        v.findViewById<SmartRefreshLayout>(R.id.sl_refresh_store).setOnRefreshListener { refreshLayout ->
            viewModel.requestStoreHomeInfo(storeId)
        }
        //时间 日历初始化
        v.findViewById<RecyclerView>(R.id.rv_discount_calendar).run {
            layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
            calendarAdapter.bindToRecyclerView(v.findViewById(R.id.rv_discount_calendar))
            calendarAdapter.setOnItemClickListener { adapter, view, position ->
                calendarAdapter.selectPosition = position
                calendarAdapter.notifyDataSetChanged()
                viewModel.requestDiscountCardList(calendarAdapter.getSelectTime(), storeId)
            }
        }

        // 折扣卡 初始化
        v.findViewById<RecyclerView>(R.id.rv_discount_card).run {
            cardAdapter.bindToRecyclerView(v.findViewById(R.id.rv_discount_card))
            // Fires for a child view inside a row, not the whole row. The card is kept in grabCard
            // before the request so showChangeCard can later read its storeDiscountId.
            cardAdapter.setOnItemChildClickListener { adapter, view, position ->
                val queryCard = cardAdapter.getItem(position)
                queryCard?.run {
                    grabCard = this
                    viewModel.grabCard(queryCard.storeDiscountId)
                }
            }
        }

        //店铺详情
        v.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Tapping the blurred background opens the store details, but only once store data has
            // arrived.
            viewModel.resultData.value?.let {
                startFragment(StoreDetailFgt.newInstance(it))
            }
        }
        //折扣卡
        v.findViewById<CardView>(R.id.card_discount).setOnClickListener {
            // The two checks run one after the other on the same couponExist value. A grabbed card
            // opens the menu, and an unpaid order opens its detail using that value's orderId.
            if (DiscountCard.isValidCard(viewModel.couponExist.value)) {
                startFragment(StoreMenuFgt.newInstance(storeId))
            }
            if (DiscountCard.isValidOrderInfo(viewModel.couponExist.value)) {
                startFragment(OrderDetailFgt.newInstance(storeId, viewModel.couponExist.value!!.orderId, true))
            }
        }
        //排序
        v.findViewById<TextView>(R.id.tv_sort_time).setOnClickListener {
            // The two sort labels act as a pair: selecting one clears the other.
            v.findViewById<TextView>(R.id.tv_sort_discount).isSelected = false
            it.isSelected = true
            // Sorts the rows already loaded, locally and ascending by aadCreateTime. sortedWith
            // returns a new list, and the next couponList emission replaces it in server order.
            val oldData = cardAdapter.data
            cardAdapter.setNewData(oldData.sortedWith(Comparator { first, second ->
                first.aadCreateTime.compareTo(second.aadCreateTime)
            }))
        }
        v.findViewById<TextView>(R.id.tv_sort_discount).setOnClickListener {
            v.findViewById<TextView>(R.id.tv_sort_time).isSelected = false
            it.isSelected = true
            val oldData = cardAdapter.data
            // Same local sort, ascending by discount value.
            cardAdapter.setNewData(oldData.sortedWith(Comparator { first, second ->
                first.discount.compareTo(second.discount)
            }))
        }

        v.findViewById<TextView>(R.id.tv_store_address).setOnClickListener { directionToStore() }
        // 退款说明 点击事件
        v.findViewById<ImageView>(R.id.iv_about_refund).setOnClickListener {
            showRefundPopup()
        }

        // Every store emission, whether from the first load, a refresh or an event, also reloads
        // the cards through refreshCardInfo(null).
        viewModel.resultData.observe(this, Observer { m ->
            refreshStoreUI(v, m)
            refreshCardInfo(null)
        })

        viewModel.couponList.observe(this, Observer { m ->
            cardAdapter.setNewData(m)
        })

        // A null value hides the panel and removes this store's cached card; see refreshCardUI.
        viewModel.couponExist.observe(this, Observer { m ->
            refreshCardUI(v, m)
        })

        // 抢卡结果
        viewModel.grabCard.observe(this, Observer { m ->
            refreshCardInfo(m)
        })

        //收藏状态
        viewModel.likeResultData.observe(this, Observer { m ->
            refreshStoreLike(null)
        })

        // Coupon and like request states go to the shared NetworkError handler. The store request
        // state is the one tied to the refresh layout.
        NetworkError.observeNetworks(this, viewModel.couponNetworkState, viewModel.likeNetworkState)
        viewModel.networkState.observe(this, Observer { m ->
            NetworkError.handleRefresh(v.findViewById(R.id.sl_refresh_store), mActivity, m)
        })

        //检查日历优惠券
        viewModel.couponExistNetworkState.observe(this, Observer { m ->
            if (m?.throwable is CodeErrorException && m.throwable.resultCode == BaseResult.FUTILITY_DATA_ERROR) {
                refreshCardUI(v, null)
            } else {
                NetworkError.handleError(mActivity, m?.throwable)
            }
        })

        //抢卡
        viewModel.grabCardNetworkState.observe(this, Observer { m ->
            if (m?.throwable is CodeErrorException) {
                when (m.throwable.resultCode) {
                    9003 -> showGrabTimeOut()
                    9006 -> showGrabNullCard()
                    else -> NetworkError.handleError(mActivity, m.throwable)
                }

            } else {
                NetworkError.handleError(mActivity, m?.throwable)
            }
        })
        // Registering here lets the three @Subscribe methods below receive events.
        viewModel.requestStoreHomeInfo(storeId)
        registerEventBus()
    }

    /**
     * 到店铺最短路径
     */
    private fun directionToStore() {
        // Does nothing until store data has loaded. Passes longitude before latitude, both as
        // strings, with the store address and app name; the first three arguments are empty
        // strings.
        viewModel.resultData.value?.let {
            MapNavigator.chooseMapForRoute(mActivity, "", "", "", it.longitude.toString(), it.latitude.toString(), it.storeAddress, getString(R.string.app_name))
        }
    }

    /**
     * 店铺收藏
     */
    private fun refreshStoreLike(isSelect: Boolean?) {
        // Index 0 is the collect item, which onCreateOptionsMenu adds first. A non-null value sets
        // the checked state, as refreshStoreUI does with store.collect. Null flips it: checked
        // true becomes false and the icon becomes shoucang.
        getToolbar()?.menu?.getItem(0)?.apply {
            ///收藏数据
            this.isChecked = isSelect ?: !this.isChecked
            this.setIcon(if (this.isChecked) R.drawable.shoucang2 else R.drawable.shoucang)
        }
    }

    // 抢卡信息
    private fun refreshCardInfo(result: GrabCardResult?) {
        // 抢卡 信息返回
        result?.run {
            // REQUEST_SUCCESS shows the success popup and then falls through to the reload. 9004
            // and 9009 return before the reload, so the list stays as it is while their dialogs
            // are open. A null result, or any other code, goes straight to the reload.
            when (result.resultCode) {
                BaseResult.REQUEST_SUCCESS -> showGrabSuccess(result.data?.storeDiscount)
                9004 -> {
                    showChangeCard(result.data?.storeDiscount)
                    return
                }
                9009 -> {
                    showGrabHasOrder(result.data?.orderId)
                    return
                }
            }
        }

        // Always reloads the list for the currently selected date. The user's existing card is
        // requested only when a user is cached. Otherwise the panel is hidden here directly, and
        // DiscountCardDBMgt is not touched, unlike refreshCardUI(null).
        viewModel.requestDiscountCardList(calendarAdapter.getSelectTime(), storeId)
        if (UserCache.getInstance().queryUser() != null) {
            viewModel.requestDiscountCardExist(storeId)
        } else {
            getView()?.findViewById<CardView?>(R.id.card_discount)?.run { this.visibility = View.GONE }
        }
    }

    /**
     * 抢票超过时间
     */
    private fun showGrabTimeOut() {
        // Pressing the only button reloads the cards, so the list shows what is still available.
        AlertDialog.Builder(mActivity)
            .setTitle("提示")
            .setMessage("折扣优惠需至少提前1个小时抢购，该时间段折扣优惠无法再抢购")
            .setPositiveButton("我知道了"
            ) { _, _ ->
                refreshCardInfo(null)
            }
            .show()
    }

    /**
     * 退款说明 弹框
     */
    private fun showRefundPopup() {
        // The content is static, so the view listener has nothing to wire. The height is 80% of
        // the screen height, for example 1600 px on a 2000 px screen, and the popup slides up from
        // the bottom.
        CustomPopup.create(mActivity)
            .setContentView(R.layout.pop_refund_instructions)
            .setOnViewListener { contentView: View, popupWindow: CustomPopup? ->
            }
            .setHeight((ScreenUtils.getScreenHeight() * 0.8).toInt())
            .setBackgroundDimEnable(true)
            .setAnimationStyle(R.style.AnimBottom)
            .showAtLocation(getView(), Gravity.BOTTOM, 0, 0)
    }

    /**
     * 提示待支付订单
     */
    private fun showGrabHasOrder(orderId: Long?) {
        // With a null orderId, the "查看订单" button just closes the dialog; otherwise it opens that
        // order for this store.
        AlertDialog.Builder(mActivity)
            .setTitle("提示")
            .setMessage("您当前有待支付的该店订单，请先支付或取消该订单后，再抢购新折扣")
            .setNegativeButton("取消", null)
            .setPositiveButton("查看订单"
            ) { _, _ ->
                orderId?.let {
                    startFragment(OrderDetailFgt.newInstance(storeId, orderId, true))
                }

            }
            .show()
    }

    /**
     * 显示是否要更换卡
     */
    private fun showChangeCard(newCard: DiscountCard?) {
        // newCard is not read beyond this null check. Both values must exist, or no popup opens.
        if (newCard == null || grabCard == null) {
            return
        }
        // Width is 80% of the screen width, for example 864 px on a 1080 px screen, centred and
        // shifted 32 dp down.
        CustomPopup.create(mActivity)
            .setContentView(R.layout.pop_grab_card_change)
            .setOnViewListener { contentView: View, popupWindow: CustomPopup? ->
                popupWindow?.run {
                    contentView.findViewById<View>(R.id.tv_keep_old)?.setOnClickListener { dismiss() }
                    contentView.findViewById<View>(R.id.iv_pop_close)?.setOnClickListener { dismiss() }
                    contentView.findViewById<View>(R.id.tv_use_new)?.setOnClickListener { contentView ->
                        dismiss()
                        // Choosing the new card swaps to the card remembered in grabCard.
                        viewModel.changeCard(grabCard!!.storeDiscountId)
                    }
                }
            }
            .setFocusAndOutsideEnable(false)
            .setWidth((ScreenUtils.getScreenWidth() * 0.8f).toInt())
            .setBackgroundDimEnable(true)
            .setAnimationStyle(R.style.UpdateAppDialog)
            .showAtLocation(getView(), Gravity.CENTER, 0, SizeUtils.dp2px(32f))
    }

    /**
     * 显示 抢卡成功
     */
    @SuppressLint("SetTextI18n")
    private fun showGrabSuccess(card: DiscountCard?) {
        // No card means no popup and no GoodsCounter update.
        if (card == null) {
            return
        }
        // Records the grabbed card together with the current store before the popup opens, as
        // refreshCardUI also does for any non-null card.
        GoodsCounter.instance.setDiscountCard(card, viewModel.resultData.value)
        CustomPopup.create(mActivity)
            .setContentView(R.layout.pop_grab_card_success)
            .setOnViewListener { contentView: View, popupWindow: CustomPopup? ->
                popupWindow?.run {
                    contentView.findViewById<View>(R.id.iv_pop_close)?.setOnClickListener { dismiss() }
                    contentView.findViewById<TextView>(R.id.tv_pop_grab_discount)?.run {
                        text = "已抢到" + PriceFormatter.formatDiscount(card.discount) + "折"
                    }
                    contentView.findViewById<TextView>(R.id.tv_pop_grab_tips)?.run {
                        // Shows useTime as month, day, weekday, hour and minute, followed by the
                        // table description.
                        text = TimeUtils.millis2String(card.useTime, "MM月dd日(EE)  HH:mm") + "  " + card.tableDesc
                    }
                    contentView.findViewById<View>(R.id.tv_start_order)?.run {
                        setOnClickListener {
                            dismiss()
                            // Dismisses first, then opens this store's menu for ordering.
                            startFragment(StoreMenuFgt.newInstance(storeId))
                        }
                    }

                }
            }
            .setFocusAndOutsideEnable(false)
            .setWidth((ScreenUtils.getScreenWidth() * 0.8f).toInt())
            .setBackgroundDimEnable(true)
            .setAnimationStyle(R.style.UpdateAppDialog)
            .showAtLocation(getView(), Gravity.CENTER, 0, SizeUtils.dp2px(32f))
    }

    // 抢卡失败
    private fun showGrabNullCard() {
        // The dismiss listener runs for every way the popup closes, so closing it always reloads
        // the card list.
        CustomPopup.create(mActivity)
            .setContentView(R.layout.pop_grab_card_null)
            .setOnViewListener { contentView: View, popupWindow: CustomPopup? ->
                contentView.findViewById<View>(R.id.iv_pop_close).setOnClickListener { view: View? ->
                    popupWindow!!.dismiss()
                }
            }
            .setOnDismissListener(PopupWindow.OnDismissListener { refreshCardInfo(null) })
            .setWidth((ScreenUtils.getScreenWidth() * 0.8f).toInt())
            .setBackgroundDimEnable(true)
            .setAnimationStyle(R.style.UpdateAppDialog)
            .showAtLocation(getView(), Gravity.CENTER, 0, SizeUtils.dp2px(32f))
    }

    /**
     * 折扣优惠卡信息
     */
    @SuppressLint("SetTextI18n")
    private fun refreshCardUI(v: View, card: DiscountCard?) {
        // No card means the panel is hidden and this store's cards are dropped from
        // DiscountCardDBMgt before returning.
        if (card == null) {
            v.findViewById<CardView>(R.id.card_discount).visibility = View.GONE
            DiscountCardDBMgt.getInstance().removeCard(storeId)
            return
        } else {
            v.findViewById<CardView>(R.id.card_discount).visibility = View.VISIBLE
        }
        // Runs for each non-null card, including unpaid-order values.
        GoodsCounter.instance.setDiscountCard(card, viewModel.resultData.value)
        // Any card that fails isValidCard takes the unpaid-order texts. In that branch the
        // discount is blanked and orderTime is shown instead of useTime.
        if (DiscountCard.isValidCard(card)) {
            v.findViewById<TextView>(R.id.tv_grab_hint).setText(R.string.has_grab)
            v.findViewById<TextView>(R.id.tv_grab_save_hint).setText(R.string.discount_use_time)
            v.findViewById<TextView>(R.id.tv_discount_to_order).setText(R.string.continue_order)

            v.findViewById<TextView>(R.id.tv_grab_discount).run {
                text = PriceFormatter.formatDiscountShort(card.discount) + "折"
            }
            v.findViewById<TextView>(R.id.tv_discount_create_time).run {
                text = TimeUtils.millis2String(card.useTime, "MM月dd日  HH:mm")
            }
        } else {
            v.findViewById<TextView>(R.id.tv_grab_hint).setText(R.string.has_wait_pay_order)
            v.findViewById<TextView>(R.id.tv_grab_save_hint).setText(R.string.pay_count_down_time)
            v.findViewById<TextView>(R.id.tv_discount_to_order).setText(R.string.check_order)

            v.findViewById<TextView>(R.id.tv_grab_discount).run {
                text = ""
            }

            v.findViewById<TextView>(R.id.tv_discount_create_time).run {
                text = TimeUtils.millis2String(card.orderTime, "MM月dd日  HH:mm")
            }
        }


        // The finish listener is attached only the first time. Later calls reuse it, so one
        // countdown end triggers one reload.
        if (v.findViewById<CountDownTextView>(R.id.tv_discount_use_time).countDownListener == null) {
            v.findViewById<CountDownTextView>(R.id.tv_discount_use_time).run {
                timeFormat = "dd天  HH：mm：ss"
                countDownListener = object : CountDownListener {
                    override fun onFinish(countDown: CountDownTextView?) {
                        refreshCardInfo(null)
                    }
                }
            }
        }
        // Each call restarts the countdown with a fresh duration from countdownTimeMillis(card).
        v.findViewById<CountDownTextView>(R.id.tv_discount_use_time).run {
            millisInFuture = DiscountCard.countdownTimeMillis(card)
            start()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshStoreUI(v: View, store: Store?) {
        // A null store leaves the header as it is.
        store?.run {
            GlideHelper
                .with(mActivity)
                .load(storeAvatar)
                .radius(4f)
                .into(v.findViewById<ImageView>(R.id.iv_logo))
            // The same avatar is loaded twice: as a rounded logo, and as a center-cropped, blurred
            // background in iv_back.
            GlideHelper
                .with(mActivity)
                .load(storeAvatar)
                .transforms(com.bumptech.glide.load.resource.bitmap.CenterCrop(), BlurTransformation())
                .placeholderRes(R.drawable.image_placeholder)
                .errorRes(R.drawable.image_load_failed)
                .into(v.findViewById(R.id.iv_back))
            v.findViewById<AppCompatTextView>(R.id.tv_store_name).text = storeName.orEmpty()
            // For example, storeType "火锅" and averageConsumption 85.0 give "火锅|人均85.0元以下". The
            // default locale may change the decimal separator.
            v.findViewById<AppCompatTextView>(R.id.tv_store_dis).text = "${storeType.orEmpty()}|" +
                    String.format(Locale.getDefault(), "人均%.1f元以下", averageConsumption)

            v.findViewById<TextView>(R.id.tv_store_address).text = storeAddress.orEmpty()
            refreshStoreLike(collect)
            // The calendar receives only the time values. A null discountCalendars passes null to
            // the adapter.
            calendarAdapter.setNewData(discountCalendars?.map { it.time })
        }
    }

    /**
     * 创建菜单
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu?.clear()
        // Ids 0 and 1 are the ones onOptionsItemSelected switches on. Item 1 starts sharing.
        menu?.add(Menu.NONE, 0, Menu.NONE, R.string.collection)?.run {
            setIcon(R.drawable.shoucang)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        menu?.add(Menu.NONE, 1, Menu.NONE, R.string.refresh)?.run {
            setIcon(R.drawable.fenxiang)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item?.itemId) {
            0 -> {
                // The throttled subscription is made on the first tap and kept. The hasObservers
                // check stops repeat taps from stacking extra subscriptions, each of which would
                // call the view model.
                if (!collectTaps.hasObservers()) {
                    collectTaps
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe({ tapped ->
                            if (tapped.isChecked) {
                                // The checked state read here changes only when likeResultData
                                // arrives. Until then, repeated taps send the same request,
                                // subject to the one-second throttle.
                                viewModel.deleteCollection(storeId)
                            } else {
                                viewModel.addCollection(storeId)
                            }
                        })
                }
                collectTaps.onNext(item)
            }
            1 -> {
                // All four share callbacks are empty, so share outcomes are not acted on.
                ShareModel(
                    object : UMShareListener {
                        override fun onStart(platform: SHARE_MEDIA?) {
                        }

                        override fun onResult(platform: SHARE_MEDIA?) {
                        }

                        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                        }

                        override fun onCancel(platform: SHARE_MEDIA?) {
                        }
                    },
                    mActivity as BaseActivity,
                    object : ShareModel.ShareSponsor {
                        // Built when the share asks for it. Before the store loads, an empty
                        // ShareData is returned.
                        override fun getShareData(): ShareModel.ShareData {
                            val data = ShareModel.ShareData()
                            viewModel.resultData?.value?.let { store ->
                                data.setTitle("【${store.storeName}】${PriceFormatter.formatDiscount(store.lowestDiscount)}折起优惠券等你来抢！先到先得")
                                data.setImage(store.storeAvatar ?: "")
                                // The link is the shared store URL prefix followed directly by
                                // this storeId.
                                data.setUrl(Constants.SHARE_STORE_URL + storeId)
                                data.setDescription("更多好店超低折扣尽在示例平台，预约到店吃饭更省钱")
                            }
                            return data
                        }

                    }
                ).share()
            }

        }
        // Reports every item as handled.
        return true
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        getView()?.run {
            findViewById<View>(R.id.toolbar)?.run {
                // Uses the toolbar view as the status bar spacer, with dark status bar icons.
                ImmersionBar.with(this@StoreHomeFgt)
                    .statusBarView(this)
                    .statusBarDarkFont(true, 0.16f)
                    .init()
            }
        }
    }

    /**
     * Each of these three handlers reruns the store request on the main thread, which also reloads
     * the cards through the resultData observer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoChange(event: UserInfoChangeEvent) {
        viewModel.requestStoreHomeInfo(storeId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCleanShopCart(event: ShopCartCleanEvent) {
        viewModel.requestStoreHomeInfo(storeId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderStatusChange(event: OrderStatusChangeEvent) {
        viewModel.requestStoreHomeInfo(storeId)
    }

    // 初始化 fg
    companion object {
        /**
         * Puts storeId under the same key that the lazy storeId property reads.
         */
        @JvmStatic
        fun newInstance(storeId: Long): StoreHomeFgt {
            return StoreHomeFgt().apply {
                arguments = Bundle().apply {
                    putLong("storeId", storeId)
                }
            }
        }
    }
}
