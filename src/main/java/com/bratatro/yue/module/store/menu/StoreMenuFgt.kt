/*
 * Shows one store's menu: a horizontal category strip above a two-column goods grid, kept in step
 * with each other while scrolling, plus a bottom cart bar with price totals, a discount-card
 * countdown and an order button. Menus arrive through the view model's menus LiveData into
 * refreshList, which reloads the stored discount card, recounts goods through GoodsCounter and
 * feeds both adapters before refreshCardUI and refreshPriceUI redraw the bar. Plus and minus taps
 * in the grid or the cart popup change a GoodsWrapper count and update totals incrementally from
 * values kept in the price views' tags and the badge. The flags move, isClickMenu and movePosition
 * link the menu-tap path with the grid's scroll listener. EventBus events only set waitingPop or
 * start a refresh, and a pending dialog is shown once the fragment is visible again.
 */
package com.bratatro.yue.module.store.menu

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.data.local.DiscountCardDBMgt
import com.bratatro.yue.data.local.GoodsCounter
import com.bratatro.yue.data.local.GoodsDBMgt
import com.bratatro.yue.data.model.DiscountCard
import com.bratatro.yue.data.model.Goods
import com.bratatro.yue.data.model.GoodsWrapper
import com.bratatro.yue.data.model.StoreMenu
import com.bratatro.yue.eventbus.RefreshMenuGoods
import com.bratatro.yue.eventbus.ShopCartCleanEvent
import com.bratatro.yue.eventbus.UserInfoChangeEvent
import com.bratatro.yue.module.order.orderdetail.OrderDetailFgt
import com.bratatro.yue.module.store.goods.GoodsDetailFgt
import com.bratatro.yue.module.store.home.StoreHomeFgt
import com.bratatro.yue.request.NetworkError
import com.bratatro.yue.utilitie.time.PriceFormatter
import com.bratatro.yue.widget.CountDownListener
import com.bratatro.yue.widget.CountDownTextView
import com.bratatro.yue.widget.easypopup.EasyPopup
import com.github.carecluse.superutil.SpanUtils
import com.github.carecluse.superutil.TimeUtils
import kotlinx.android.synthetic.main.dlg_store_bottom_cart.view.*
import kotlinx.android.synthetic.main.fgt_store_menu.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import q.rorbin.badgeview.QBadgeView

class StoreMenuFgt : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance(storeId: Long): StoreMenuFgt {
            val fragment = StoreMenuFgt()
            fragment.arguments = Bundle().apply {
                putLong("storeId", storeId)
            }
            return fragment
        }
    }

    /**
     * Scoped to this fragment through ViewModelProviders.of(this) and created on first access.
     */
    private val viewModel: StoreMenuViewModel by lazy {
        ViewModelProviders.of(this).get(StoreMenuViewModel::class.java)
    }
    private val storeId by lazy { arguments?.getLong("storeId") ?: 0L }

    /**
     * initCartPopup inflates against the fragment's view cast to ViewGroup, so this must first be
     * read after the view exists.
     */
    private val bottomCartPopup: EasyPopup by lazy {
        EasyPopup(_mActivity).apply { initCartPopup(this) }
    }

    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Set when a menu tap targets a grid position at or below the last visible one; the scroll
     * listener then does a single extra alignment and clears it.
     */
    private var isClickMenu = false
    /**
     * Grid adapter position chosen through the menu strip, used by the scroll listener's alignment
     * step.
     */
    private var movePosition = 0
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * True from a menu tap until the grid's next scroll state change, so onScrolled does not
     * re-centre the strip while the grid moves programmatically.
     */
    private var move = false
    /**
     * Created on the first refreshPriceUI call; its number is the running item count that
     * incremental price updates start from.
     */
    private var countBadge: QBadgeView? = null

    private val adapter = MenuGoodsListAdapter()
    private val menuAdapter = StoreMenuAdapter()
    private val popCartAdapter = StorePopCartGoodsAdapter()
    private var showPopupTag: Any? = null
    /**
     * Reloaded from DiscountCardDBMgt on every refreshList and set to null when the countdown
     * ends; while null the order button leads to showDiscountPop.
     */
    private var discountCard: DiscountCard? = null
    /**
     * Raised by the EventBus handlers and reset in showDiscountPop, so the dialog is shown at most
     * once per raise.
     */
    private var waitingPop = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fgt_store_menu, container, false)
    }

    override fun initView(view: View) {
        initToolbar()

        // Only pull-to-refresh is used; it re-requests the store through the view model.
        view.sl_refresh_goods.setEnableLoadMore(false)
        view.sl_refresh_goods.setOnRefreshListener {
            viewModel.refresh(storeId)
        }

        gridLayoutManager = GridLayoutManager(_mActivity, 2)
        view.rv_goods.layoutManager = gridLayoutManager
        adapter.bindToRecyclerView(view.rv_goods)
        // Grid entries carry a GoodsWrapper in data and a menuIndex that points at their category
        // in menuAdapter.
        adapter.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                R.id.v_add, R.id.v_reduce -> {
                    val item = this.adapter.getItem(i)!!
                    val data = item.data as GoodsWrapper
                    // addCount and reduceCount report whether the count changed; on false nothing
                    // below is refreshed.
                    val success = if (view.id == R.id.v_add) {
                        data.addCount()
                    } else {
                        data.reduceCount()
                    }
                    if (success) {
                        // Single goods update just their row and their category's count; other
                        // goods go through the broader notifyDataCountChanged and
                        // notifyGoodsCountChanged calls.
                        if (data.goods.isSingle) {
                            this.adapter.notifyItemGoodsCountChanged(i, data)
                            menuAdapter.notifyItemGoodsCountChanged(
                                item.menuIndex,
                                view.id == R.id.v_add
                            )
                        } else {
                            this.adapter.notifyDataCountChanged(data)
                            menuAdapter.notifyGoodsCountChanged()
                        }
                        // Moves the bar's totals by exactly one unit of this goods instead of
                        // recounting the whole cart.
                        refreshPriceUI(view.id == R.id.v_add, data.goods)
                    }
                }
                R.id.iv_goods_image -> {
                    val item = this.adapter.getItem(i)!!
                    val data = item.data as GoodsWrapper
                    val goodsId = data.goods.goodsId
                    // Built as menuName-storeName, for example "Drinks-Corner Shop"; a part not
                    // yet loaded is written out as null.
                    val extra =
                        "${menuAdapter.getItem(item.menuIndex)?.menuName}-${viewModel.resultData.value?.storeName}"
                    startFragment(GoodsDetailFgt.newInstance(goodsId, extra))
                }
            }
        }

        view.rv_goods.addOnScrollListener(onScrollListener)

        linearLayoutManager = LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false)
        view.rv_store_menu.layoutManager = linearLayoutManager
        menuAdapter.bindToRecyclerView(view.rv_store_menu)
        // move is raised before scrolling so the grid's onScrolled leaves the strip alone;
        // menuList maps category i to itemIndex, the grid position where that category starts.
        menuAdapter.setOnItemClickListener { adapter, view, i ->
            move = true
            moveMenuToCenter(i)
            this.adapter.menuList?.get(i)
                ?.let {
                    setSelectMenuPosition(it.itemIndex)
                }
        }

        // The original total is shown struck through next to the discounted total.
        view.tv_total_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

        view.iv_count_tag.setOnClickListener { showCartPop(it) }
        view.tv_confirm.setOnClickListener { confirmOrder(it) }

        viewModel.resultData.observe(this, Observer {
            getToolbar()?.findViewById<TextView>(R.id.tv_title)?.text =
                it?.storeName ?: ""
        })
        viewModel.menus.observe(this, Observer {
            refreshList(it)
        })
        viewModel.refreshState.observe(this, Observer {
            NetworkError.instance.handleRefresh(
                view.sl_refresh_goods,
                _mActivity, it
            )
        })
        NetworkError.instance.observeNetworks(this, viewModel.networkState)
        // Both requests run on each view creation; their results reach the screen only through the
        // observers registered above.
        viewModel.refresh(storeId)
        viewModel.getMenus(storeId)
        afterInitView()
    }

    private fun confirmOrder(clickedView: View) {
        // Checks run in this order: no card, then missing essential goods, then a non-empty stored
        // cart; when none applies the tap does nothing.
        when {
            discountCard == null -> {
                showDiscountPop()
            }
            !adapter.isEssentialGoodsAddOver() -> {
                showCartPop(clickedView)
            }
            GoodsCounter.instance.hasGoods(GoodsDBMgt.getInstance().queryAllGoods(storeId)) -> {
                // Request code 10 identifies results coming back from the order detail screen.
                startForResult(OrderDetailFgt.newInstance(storeId), 10)
            }
        }
    }

    /**
     * 有待付款订单时提示查看订单；没有折扣卡时提示回店铺主页去抢卡
     */
    private fun showDiscountPop() {
        waitingPop = false
        val card = discountCard
        // Valid pending order info takes precedence; a card without such info shows no dialog at
        // all.
        if (DiscountCard.isValidOrderInfo(card)) {
            AlertDialog.Builder(_mActivity)
                .setTitle(R.string.title_dialog)
                .setMessage(R.string.discount_pop_wait_pay)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.check_order) { _, _ ->
                    startWithPopTo(OrderDetailFgt.newInstance(storeId, card!!.orderId, true), StoreHomeFgt::class.java, false)
                }
                .show()
        } else if (card == null) {
            AlertDialog.Builder(_mActivity)
                .setTitle(R.string.title_dialog)
                .setMessage(R.string.bottom_card_null_hint)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.re_emption) { _, _ -> pop() }
                .show()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showCartPop(tag: Any) {
        // The popup list is rebuilt from the grid adapter's data every time it opens, so counts
        // changed in the grid are reflected.
        if (!bottomCartPopup.isShowing) {
            bottomCartPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0)
            popCartAdapter.setNewGoodsData(adapter.data)
            bottomCartPopup.contentView
                .findViewById<TextView>(R.id.tv_total_count).text =
                "共计${popCartAdapter.totalCount()}份商品"
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshCardUI(card: DiscountCard?) {
        // Returns when the view is gone, for example when the countdown finishes after the view
        // was destroyed.
        val rootView = view ?: return
        if (card == null) {
            rootView.tv_discount_time.visibility = View.GONE
            rootView.tv_discount_tag.visibility = View.GONE
            rootView.tv_discount_dis.setText(R.string.bottom_card_null_hint)
        } else {
            rootView.tv_discount_time.visibility = View.VISIBLE
            rootView.tv_discount_tag.visibility = View.VISIBLE
            rootView.tv_discount_dis.text = SpannableStringBuilder("已抢：")
                .append(SpanUtils.with(PriceFormatter.formatDiscount(card.discount) + "折").setForegroundColor(Color.RED).create())
                .append(' ')
                .append(TimeUtils.millis2String(card.useTime, "MM月dd日  HH:mm"))
            rootView.tv_discount_tag.text = PriceFormatter.formatDiscount(card.discount) + "折价"
            // The listener and format are installed once per view; later calls only reset the
            // remaining time and restart, so listeners do not pile up.
            if (rootView.tv_discount_time.countDownListener == null) {
                rootView.tv_discount_time.countDownListener = object :
                    CountDownListener {
                    override fun onFinish(view: CountDownTextView?) {
                        // An expired card is no longer held, so prices and ordering go without it.
                        discountCard = null
                        refreshCardUI(null)
                    }
                }
                rootView.tv_discount_time.setTimeFormat("折扣保留 dd天  HH：mm：ss")
            }
            rootView.tv_discount_time.setMillisInFuture(DiscountCard.countdownTimeMillis(card))
            rootView.tv_discount_time.start()
        }
        // Called without goods, so the totals are fully recounted with the discount of the card
        // just shown.
        refreshPriceUI()
    }

    /**
     * With goods == null every cart entry is summed from scratch; otherwise one unit of goods is
     * added or removed from the previous totals, e.g. tags 30.0 and 24.0 with badge 3 plus goods
     * priced 10.0 discounted to 8.0 give 40.0, 32.0 and 4.
     */
    private fun refreshPriceUI(isAdd: Boolean = false, goods: Goods? = null) {
        val rootView = view ?: return
        if (countBadge == null) {
            initCountBadgeView()
        }
        var totalPrice: Double
        var totalDiscountPrice: Double
        // The count starts from the badge's current number; a full recount starts again from 0.
        var totalCount: Int = countBadge?.badgeNumber ?: 0

        if (goods == null) {
            // A full recount ignores the badge and both tags and starts from zero.
            totalPrice = 0.0;totalDiscountPrice = 0.0;totalCount = 0
            GoodsCounter.instance.cartGoods(adapter.data).forEach {
                totalPrice += it.totalPrice
                totalDiscountPrice += it.discountPrice(discountCard)

                totalCount += it.goods.buyCount
            }
        } else {
            // The tags hold the last totals as Double; a missing or non-Double tag counts as 0.0.
            var tempTotalPrice = rootView.tv_total_price.tag as? Double ?: 0.0
            var tempDiscountPrice = rootView.tv_real_price.tag as? Double ?: 0.0
            if (isAdd) {
                tempTotalPrice += goods.currentPrice
                tempDiscountPrice += GoodsWrapper.discountPrice(goods, discountCard)
                totalCount += 1
            } else {
                tempTotalPrice -= goods.currentPrice
                tempDiscountPrice -= GoodsWrapper.discountPrice(goods, discountCard)
                totalCount -= 1
            }
            totalPrice = tempTotalPrice;totalDiscountPrice = tempDiscountPrice
        }

        rootView.tv_real_price.text = PriceFormatter.formatPrice(totalDiscountPrice, 12, 16)
        rootView.tv_total_price.text = PriceFormatter.formatPrice(totalPrice, 10, 12)

        // Written back so the next incremental call continues from these totals.
        rootView.tv_real_price.tag = totalDiscountPrice
        rootView.tv_total_price.tag = totalPrice
        countBadge?.setBadgeNumber(totalCount)

        // With no items only the empty hint shows; the discount tag is shown only while a card is
        // held.
        if (totalCount == 0) {
            rootView.tv_real_price.visibility = View.GONE
            rootView.tv_total_price.visibility = View.GONE
            rootView.tv_discount_tag.visibility = View.GONE
            rootView.tv_null_hint.visibility = View.VISIBLE
        } else {
            rootView.tv_null_hint.visibility = View.GONE
            rootView.tv_real_price.visibility = View.VISIBLE
            rootView.tv_total_price.visibility = View.VISIBLE
            rootView.tv_discount_tag.visibility = if (discountCard != null) View.VISIBLE
            else View.GONE
        }
        when {
            discountCard == null -> {
                rootView.tv_confirm.setText(R.string.re_emption)
            }
            !adapter.isEssentialGoodsAddOver() -> {
                rootView.tv_confirm.setText(R.string.essential_goods_add_before_order)
            }
            else -> {
                rootView.tv_confirm.setText(R.string.order)
            }
        }
    }

    private fun initCountBadgeView() {
        countBadge = QBadgeView(_mActivity).apply {
            setBadgeBackgroundColor(Color.RED)
            // Uses view!!, so this may only run while the fragment's view exists.
            bindTarget(view!!.v_count_content)
            setBadgeTextSize(8f, true)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initCartPopup(popup: EasyPopup) {
        // The fragment root only supplies layout params; the content is attached through
        // setContentView below.
        val rootView = layoutInflater.inflate(
            R.layout.dlg_store_bottom_cart,
            view as ViewGroup, false
        )
        rootView.v_dismiss_1.setOnClickListener { popup.dismiss() }
        rootView.v_dismiss_2.setOnClickListener { popup.dismiss() }
        // The popup closes first; confirmOrder may reopen it through showCartPop when essential
        // goods are still missing.
        rootView.v_confirm.setOnClickListener {
            popup.dismiss()
            confirmOrder(it)
        }

        popCartAdapter.bindToRecyclerView(rootView.rv_order_goods)
        popCartAdapter.setEmptyView(R.layout.item_empty_pop_cart, rootView.rv_order_goods)
        popCartAdapter.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                R.id.iv_increase, R.id.iv_decrease -> {
                    val item = this.popCartAdapter.getItem(i)!!
                    val data = item.data as GoodsWrapper
                    val isAdd = view.id == R.id.iv_increase
                    val success = if (isAdd) data.addCount() else data.reduceCount()
                    if (success) {
                        // Only the popup row, its count label and the bar are updated here; the
                        // grid and strip resync when the popup is dismissed.
                        popCartAdapter.notifyItemGoodsCountChanged(i, data)
                        bottomCartPopup.contentView
                            .findViewById<TextView>(R.id.tv_total_count).text =
                            "共计${popCartAdapter.totalCount()}份商品"
                        refreshPriceUI(isAdd, data.goods)
                    }
                }
                R.id.tv_select_discount -> {
                    // Clearing runs only while the popup still holds goods entries (itemType 0):
                    // stored and in-memory counts are zeroed, the grid and bar are rebuilt, then
                    // the popup list is trimmed.
                    if (popCartAdapter.data.count { it.itemType == 0 } > 0) {
                        clearGoodsListCart()
                        refreshList()
                        clearPopListCart()
                    }
                }
            }
        }
        // Counts changed inside the popup are pushed to the grid and the strip here.
        popup.setOnDismissListener(PopupWindow.OnDismissListener {
            adapter.notifyDataSetChanged()
            menuAdapter.notifyGoodsCountChanged()
        })

        popup.setContentView(
            rootView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    private fun clearPopListCart() {
        bottomCartPopup.contentView.findViewById<TextView>(R.id.tv_total_count).text = "共计0份商品"
        val nowData = popCartAdapter.data
        // Goods entries survive only when isMust is set; every non-goods row is kept.
        popCartAdapter.setNewData(nowData.filter {
            when (it.itemType) {
                0 -> {
                    (it.data as GoodsWrapper).goods.isMust
                }
                else -> true
            }
        })
        // The list height is recalculated because entries may have been removed.
        popCartAdapter.setRecyclerViewHeightBasedOnChildren(popCartAdapter.data)
    }

    private fun clearGoodsListCart() {
        // Clears the stored goods for this store, then zeroes buyCount in the loaded menus so the
        // following refreshList recounts from zero.
        GoodsDBMgt.getInstance().clearStoreGoods(storeId)
        viewModel.menus?.value?.forEach { menu ->
            menu.menuGoods?.forEach { goods -> goods.buyCount = 0 }
        }
    }

    /**
     * Defaults to the current menus; onSupportVisible passes moveToStart = false to keep the
     * scroll position.
     */
    private fun refreshList(list: List<StoreMenu>? = viewModel.menus?.value, moveToStart: Boolean = true) {
        discountCard = DiscountCardDBMgt.getInstance().queryCard(storeId)
        // The badge is reset because refreshCardUI ends in a full recount that sets it again.
        countBadge?.setBadgeNumber(0)
        // Only an ArrayList is recounted; null or any other list type leaves both adapters
        // unchanged.
        if (list is ArrayList) {
            // Both adapters receive the same recounted list.
            val calcMenus = GoodsCounter.instance.calc(storeId, list)
            menuAdapter.setNewData(calcMenus)
            adapter.setNewData(calcMenus)
        }
        if (moveToStart) {
            moveMenuToCenter(0)
            setSelectMenuPosition(0)
        }
        refreshCardUI(discountCard)
    }

    private fun setSelectMenuPosition(position: Int) {
        movePosition = position
        moveGoodsMenuToPosition(position)
    }

    /**
     * A target above the visible range is smooth-scrolled; one inside it is aligned to the top by
     * its child's top, e.g. first 4, last 11 and position 6 scroll by child 2's top; at or below
     * last it smooth-scrolls and isClickMenu asks the listener to align it afterwards.
     */
    private fun moveGoodsMenuToPosition(position: Int) {
        if (view == null || adapter.data.isEmpty()) return
        val first = gridLayoutManager.findFirstVisibleItemPosition()
        val last = gridLayoutManager.findLastVisibleItemPosition()

        if (position < first) view!!.rv_goods.smoothScrollToPosition(position)
        else if (position < last) {
            val top = view!!.rv_goods.getChildAt(position - first)?.top ?: 0
            view!!.rv_goods.scrollBy(0, top)
        } else {
            view!!.rv_goods.smoothScrollToPosition(position)
            isClickMenu = true
        }
    }

    /**
     * Scrolls the strip so the tapped category's centre meets the strip's centre.
     */
    fun moveMenuToCenter(position: Int) {
        if (view == null || menuAdapter.data.isEmpty()) return
        val index = position - linearLayoutManager.findFirstVisibleItemPosition()
        if (index < 0 || index >= linearLayoutManager.childCount) {
            // When the category is not on screen the strip only returns to the start and the
            // selection is not changed.
            view!!.rv_store_menu.smoothScrollToPosition(0)
        } else {
            val child = view!!.rv_store_menu.getChildAt(index)
            // Example: a child at left 300 with width 100 in a 600-wide strip gives 350 - 300 = 50
            // pixels to the right.
            val offset = child.left + child.width / 2 - view!!.rv_store_menu.width / 2
            view!!.rv_store_menu.smoothScrollBy(offset, 0)
            menuAdapter.setClickPosition(position)
        }
    }

    private val onScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (!move) {
                // Cast to LinearLayoutManager works because the grid's GridLayoutManager extends
                // it.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstItem = layoutManager.findFirstVisibleItemPosition()
                val item = this@StoreMenuFgt.adapter.getItem(firstItem)
                // Only scrolling not started from the strip re-centres it, and only when the first
                // visible entry belongs to another category.
                if (item != null && menuAdapter.selectPosition != item.menuIndex)
                    moveMenuToCenter(item.menuIndex)
            }

            // Second half of moveGoodsMenuToPosition's last case: aligns the target entry's top
            // once, here or when scrolling goes idle.
            if (isClickMenu) {
                isClickMenu = false
                val n = movePosition - gridLayoutManager.findFirstVisibleItemPosition()
                if (n in 0 until recyclerView.childCount) {
                    val top = recyclerView.getChildAt(n).top
                    recyclerView.scrollBy(0, top)
                }
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Any state change ends the suppression that a menu tap started.
            move = false
            if (isClickMenu && newState == RecyclerView.SCROLL_STATE_IDLE) {
                isClickMenu = false
                val n = movePosition - gridLayoutManager.findFirstVisibleItemPosition()
                if (n in 0 until recyclerView.childCount) {
                    val top = recyclerView.getChildAt(n).top
                    recyclerView.scrollBy(0, top)
                }
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Counts may have changed on another screen, so the list is recounted while keeping the
        // current scroll position.
        refreshList(viewModel.menus?.value, false)
        if (DiscountCard.isValidOrderInfo(discountCard) || waitingPop)
            showDiscountPop()
    }

    /**
     * The dialog is not shown here; the flag defers it to the next onSupportVisible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoChange(event: UserInfoChangeEvent) {
        waitingPop = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCleanShopCart(event: ShopCartCleanEvent) {
        waitingPop = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: RefreshMenuGoods) {
        // Re-requests the store so the observed results are refreshed.
        viewModel.refresh(storeId)
    }
}
