/*
 * Runs one screen for a store's order in two modes: confirming a new order built from the locally
 * stored cart, and showing an existing order by id. Each request goes through
 * OrderDetailViewModel, and the screen reacts to paired status and result LiveData observers
 * registered in requestListeners. In confirm mode the flow is: quote the cart, apply a recommended
 * red packet, save the order, fetch payment info, then pay through Alipay or WeChat. A successful
 * or failed payment, a cancel or a confirm switches the screen to detail mode, which reloads the
 * order and redraws it from its status code. WeChat results arrive later as a sticky EventBus
 * event, so the bus is registered only while the fragment is resumed.
 */
package com.bratatro.yue.module.order.orderdetail

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseActivity
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.data.local.CartStoreDBMgt
import com.bratatro.yue.data.local.DiscountCardDBMgt
import com.bratatro.yue.data.local.GoodsCounter
import com.bratatro.yue.data.local.GoodsDBMgt
import com.bratatro.yue.data.model.DiscountCard
import com.bratatro.yue.data.model.Goods
import com.bratatro.yue.data.model.Order
import com.bratatro.yue.data.model.PayInfo
import com.bratatro.yue.data.model.PayResult
import com.bratatro.yue.data.model.RedPacket
import com.bratatro.yue.data.model.Store
import com.bratatro.yue.data.model.request.OrderGoodsReq
import com.bratatro.yue.data.model.request.RedPacketReq
import com.bratatro.yue.data.model.request.SaveOrderReq
import com.bratatro.yue.eventbus.OrderStatusChangeEvent
import com.bratatro.yue.eventbus.RefreshMenuGoods
import com.bratatro.yue.eventbus.WeiXinPayEvent
import com.bratatro.yue.module.main.MainFragment
import com.bratatro.yue.module.order.OrderHelper
import com.bratatro.yue.module.order.coupon.CouponCodeFgt
import com.bratatro.yue.module.order.ordergoods.OrderGoodsListFgt
import com.bratatro.yue.module.store.home.StoreHomeFgt
import com.bratatro.yue.module.store.menu.StoreMenuFgt
import com.bratatro.yue.request.NetworkError
import com.bratatro.yue.request.converter.CodeErrorException
import com.bratatro.yue.utilitie.ErrorCode
import com.bratatro.yue.utilitie.glide.GlideHelper
import com.bratatro.yue.utilitie.time.PriceFormatter
import com.bratatro.yue.utilitie.utils.SystemTimeUtil
import com.github.carecluse.superutil.TimeUtils
import com.github.carecluse.superutil.ToastUtils
import com.github.carecluse.superutil.CacheDiskUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment starts in confirm mode unless isDetail is passed, and showDetail moves it one way
 * into detail mode. The fields detail (server order) and saveOrderInfo (server quote for the cart)
 * hold the order being shown; lookups fall back between them and the local cart, card and store
 * records.
 */
class OrderDetailFgt : BaseFragment(), View.OnClickListener {

    companion object {

        const val EXTRAS_STORE_ID = "store_id"
        const val EXTRAS_ORDER_ID = "order_id"
        const val EXTRAS_IS_DETAIL = "is_detail"

        /**
         * Builds the fragment with its arguments; orderId is written only when non-null, so a
         * missing id reads back as Bundle's default of 0 in onCreate.
         */
        @JvmStatic
        fun newInstance(storeId: Long, orderId: Long? = null, isDetail: Boolean = false): OrderDetailFgt {
            val fgt = OrderDetailFgt()
            val extras = Bundle()
            extras.putLong(EXTRAS_STORE_ID, storeId)
            if (null != orderId) {
                extras.putLong(EXTRAS_ORDER_ID, orderId)
            }
            extras.putBoolean(EXTRAS_IS_DETAIL, isDetail)
            fgt.arguments = extras
            return fgt
        }
    }

    private val viewModel: OrderDetailViewModel by lazy { ViewModelProviders.of(this).get(OrderDetailViewModel::class.java) }
    /**
     * These lazy lookups run on first access and use getStoreId(), so they must not be touched
     * before onCreate has read storeId from the arguments.
     */
    private val cartGoodsList by lazy { GoodsDBMgt.getInstance().queryAllGoods(getStoreId()) }
    private val discount by lazy { DiscountCardDBMgt.getInstance().queryCard(getStoreId()) }
    private val store by lazy { CartStoreDBMgt.getInstance().qureyStore(getStoreId()) }
    private val goodsApt = GoodsApt()
    /**
     * Built once from reqGoods; calcReqGoods refills that same list object instead of assigning a
     * new one, so this request keeps referring to the list that holds the latest goods.
     */
    private val redPacketReq by lazy { RedPacketReq(getStoreId(), reqGoods) }

    /**
     * 0 means no order id yet; getOrderId then falls back to detail's id, and the saveOrder
     * observer fills it after a new order is saved.
     */
    private var orderId: Long = 0
    private var isDetail = false
    private var detail: Order? = null
    private var saveOrderInfo: Order? = null
    private var disposable: Disposable? = null
    /**
     * Set when saving fails for a changed price or missing essential goods; the next info result
     * shows errorMsg in a dialog and then clears this flag.
     */
    private var isBackModify = false
    private var errorMsg = ""

    internal var redPacketDlg: BottomSheetDialog? = null

    private var storeId: Long = 0
    /**
     * Written by calcRedpacketAndPrice; pendingPay and redPacketId are the amount and packet sent
     * with the save request when the confirm button is tapped.
     */
    private var urpPrice: Double = 0.0
    private var pendingPay: Double = 0.0
    private var redPacketId: String? = null
    /**
     * Goods lines sent to the server; filled only in confirm mode, so it stays empty while
     * isDetail is true.
     */
    private var reqGoods = ArrayList<OrderGoodsReq>()
    /**
     * Sum of buyCount over the last list passed to calcReqGoods, shown on tv_total_count.
     */
    private var totalCount = 0
    /**
     * 支付方式,1 支付宝，2 微信
     */
    private var payType = 2

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val extras = arguments
        if (null != extras) {
            // With no arguments all three fields keep their defaults: store 0, order 0 and confirm
            // mode.
            storeId = extras.getLong(EXTRAS_STORE_ID)
            orderId = extras.getLong(EXTRAS_ORDER_ID)
            isDetail = extras.getBoolean(EXTRAS_IS_DETAIL)
        }
    }

    /**
     * The bus is live only between onResume and onPause; a sticky WeiXinPayEvent posted while
     * another app is in front is delivered on the next register.
     */
    override fun onPause() {
        super.onPause()
        unregisterEventBus()
    }

    override fun onResume() {
        super.onResume()
        registerEventBus()
    }

    /**
     * Stops a running payment countdown so it no longer updates the view after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
        hideLoading()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_order_detail, container, false)
    }

    /**
     * Visibility and the refund rows are set before any data arrives; listeners are registered
     * before requestData so the first result has an observer.
     */
    override fun initView(view: View) {
        updateVisibility()
        initRefundIntro()

        view.findViewById<RecyclerView>(R.id.rv_goods).layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        goodsApt.bindToRecyclerView(view.findViewById<RecyclerView>(R.id.rv_goods))
        view.findViewById<TextView>(R.id.tv_total_count).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_wechat).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_alipay).setOnClickListener(this)
        view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener(this)
        view.findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_store_name).setOnClickListener(this)
        // The group listener maps any check to payType: 1 when rb_alipay is checked, otherwise 2,
        // which is the field's default.
        view.findViewById<RadioGroup>(R.id.rg_pay_type).setOnCheckedChangeListener { _, checkedId ->
            payType = if (view.findViewById<RadioButton>(R.id.rb_alipay).isChecked) {
                /** 1 支付宝 */
                1
            } else {
                /** 2 微信 */
                2
            }
        }

        requestListeners()
        requestData()
    }

    /**
     * Switches to detail mode for good and reloads; used after payment, cancel and confirm, so
     * later renders use the server order rather than the cart.
     */
    private fun showDetail() {
        isDetail = true
        updateVisibility()
        requestData()
    }

    /**
     * In detail mode the detail block shows and the refund intro hides; in confirm mode it is the
     * reverse. updateOrderUI shows refund_intro again for status 0.
     */
    private fun updateVisibility() {
        setTitle(
            if (isDetail) {
                ""
            } else {
                ""
            }
        )
        view?.findViewById<ConstraintLayout>(R.id.cl_detail_info)?.visibility =
            if (isDetail) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.refund_intro)?.visibility =
            if (isDetail) View.GONE else View.VISIBLE
    }

    /**
     * Detail mode fetches by orderId; confirm mode first fills reqGoods and totalCount from the
     * local cart, then asks for a quote with no amount and no red packet.
     */
    private fun requestData() {
        if (isDetail) {
            viewModel.requestDetail(orderId)
        } else {
            cartGoodsList?.let { calcReqGoods(it) } ?: throw NullPointerException()
            viewModel.requestOrderInfo(SaveOrderReq(getStoreId(), null, null, reqGoods))
        }
    }

    /**
     * 没有退款比例配置时不展示退款说明行，否则按比例展示
     */
    private fun initRefundIntro() {
        // The cached value is a comma list read by position into three rows; for example "10,0,50"
        // gives "10%" on the first row, a blank second row because its entry is "0", and "50%" on
        // the third.
        val refundRatio = CacheDiskUtils.getInstance().getString("refund_ratio")
        if (refundRatio == null) {
            view?.findViewById<View>(R.id.ll_refund)?.visibility = View.GONE
        } else {
            val list = refundRatio.split(",")
            var index = 0
            for (txtId in listOf(R.id.tv_inner_six, R.id.tv_after_six, R.id.tv_after_pay)) {
                view?.findViewById<TextView>(txtId)?.text = if (list.getOrNull(index) == "0") {
                    ""
                } else {
                    "${list.getOrNull(index)}%"
                }
                index++
            }
        }
    }

    /**
     * Each request has a status LiveData passed to NetworkError.handleNetworkState and a result
     * LiveData that drives the screen; the handlers below are the steps of the order and payment
     * flow.
     */
    private fun requestListeners() {
        viewModel.recommendRedPacketStatus.observe(this, Observer {
            NetworkError.handleNetworkState(mActivity, it)
            // When the recommended-packet request fails, the price is still computed, with no
            // packet, so the pay amount and button are filled.
            if (null != it.throwable) calcRedpacketAndPrice(null)
        })
        // The red packet row is clickable and red only when canNotUseType is 0; any other value or
        // a missing packet disables it. The price is recalculated in every case.
        viewModel.recommendRedPacket.observe(this, Observer {
            val canNotUseType = it?.canNotUseType
            if (null != it && null != canNotUseType) {
                if (0 == canNotUseType) {
                    view?.findViewById<TextView>(R.id.tv_redpacket)?.setTextColor(Color.RED)
                    view?.findViewById<TextView>(R.id.tv_redpacket)?.setOnClickListener(this)
                } else {
                    view?.findViewById<TextView>(R.id.tv_redpacket)?.setOnClickListener(null)
                    view?.findViewById<TextView>(R.id.tv_redpacket)?.setTextColor(ContextCompat.getColor(mActivity, R.color.black_bf))
                }
            } else {
                view?.findViewById<TextView>(R.id.tv_redpacket)?.setOnClickListener(null)
                view?.findViewById<TextView>(R.id.tv_redpacket)?.setTextColor(ContextCompat.getColor(mActivity, R.color.black_bf))
            }
            calcRedpacketAndPrice(it)
        })
        viewModel.availableRedPacketStatus.observe(this, Observer {
            NetworkError.handleNetworkState(mActivity, it)
        })
        // The picker dialog opens only for a non-empty list; an empty result leaves the screen as
        // it is.
        viewModel.availableRedPacket.observe(this, Observer {
            if (it.isNotEmpty()) showRedPacketDlg(it)
        })
        viewModel.infoStatus.observe(this, Observer {
            NetworkError.handleNetworkState(mActivity, it)
        })
        // A fresh server quote replaces the cart: the store's local goods are cleared, then
        // rewritten from the quote before the menu is told to refresh.
        viewModel.info.observe(this, Observer {
            if (null != it) {
                saveOrderInfo = it
                GoodsDBMgt.getInstance().clearStoreGoods(storeId) // 清理该店下的所有商品
                it.goodsInfos?.run {
                    GoodsDBMgt.getInstance().putGoods(this)
                } // 保存商品信息
                // Asks for a recommended packet for this quote; its result reaches
                // calcRedpacketAndPrice through the recommendRedPacket observer.
                viewModel.requestRecommendRedPacket(redPacketReq)
                it.goodsInfos?.run { calcReqGoods(this) }
                //更新UI
                updateDetailInfo()
                EventBus.getDefault().post(RefreshMenuGoods())
                // After a save was rejected for changed goods, the refreshed quote is shown first,
                // then the stored message is shown; confirming the dialog returns to the store
                // menu.
                if (isBackModify) {
                    showWarningDlg("$errorMsg", "") { dialog, _ ->
                        dialog.dismiss()
                        startWithPopTo(StoreMenuFgt.newInstance(storeId), StoreHomeFgt::class.java, false)
                    }
                    isBackModify = false
                }
            }
        })
        // Code errors from the server are handled by result code; every other status goes to the
        // generic network handler.
        viewModel.saveOrderStatus.observe(this, Observer { networkStates ->
            if (networkStates?.throwable is CodeErrorException) {
                (mActivity as BaseActivity).hideLoading()
                when (networkStates.throwable.resultCode) {
                    // The card has expired: show the server message and go back to the store home,
                    // popping to MainFragment.
                    ErrorCode.DISCOUNT_EXPIRED -> {
                        ToastUtils.showShort(networkStates.throwable.resultMessage)
                        startWithPopTo(StoreHomeFgt.newInstance(storeId), MainFragment::class.java, false)
                    }
                    // Both codes re-request the quote with the current goods, so the screen shows
                    // server prices again without leaving.
                    ErrorCode.NOT_EXIST_GOODS,
                    ErrorCode.STORE_CLOSED -> {
                        ToastUtils.showShort("部分商品价格变更，已自动刷新")
                        viewModel.requestOrderInfo(SaveOrderReq(getStoreId(), null, null, reqGoods))
                    }
                    // The warning's positive action refreshes the menu goods and sends the user
                    // back to the store menu.
                    ErrorCode.ORDER_PRICE_ERROR -> {
                        showWarningDlg("${networkStates.throwable.resultMessage}", "") { dialog, _ ->
                            dialog.dismiss()
                            EventBus.getDefault().post(RefreshMenuGoods())
                            startWithPopTo(StoreMenuFgt.newInstance(storeId), StoreHomeFgt::class.java, false)
                        }
                    }
                    // Re-quotes like the case above but sets isBackModify, so the info observer
                    // shows errorMsg once the new quote arrives.
                    ErrorCode.GOODS_PRICE_CHANGED,
                    ErrorCode.LACK_ESSENTIAL_GOODS -> {
                        isBackModify = true
                        errorMsg = networkStates.throwable.resultMessage
                        viewModel.requestOrderInfo(SaveOrderReq(getStoreId(), null, null, reqGoods))
                    }
                    // Confirming the warning pops back to MainFragment.
                    ErrorCode.GOODS_SHELF -> {
                        showWarningDlg("", "") { dialog, _ ->
                            dialog.dismiss()
                            popTo(MainFragment::class.java, false) {}
                        }
                    }
                    else -> {
                    }
                }
            } else {
                NetworkError.handleNetworkState(mActivity, networkStates)
            }

        })
        // The new order's id is kept for getOrderId, payment info is requested with the chosen
        // payType, and the store's local goods counter is cleared.
        viewModel.saveOrder.observe(this, Observer {
            if (null != it) {
                orderId = it.orderId
                viewModel.requestPayInfo(it.orderId, payType)
                GoodsCounter.clear(storeId)
            }
        })
        viewModel.payStatus.observe(this, Observer {
            NetworkError.handleNetworkState(mActivity, it)
        })
        // payType at this moment chooses the channel: 1 runs Alipay, anything else goes to WeChat.
        viewModel.pay.observe(this, Observer {
            if (1 == payType) {
                //1 支付宝
                performAlipay(it)
            } else {
                //2 微信
                val wxApi = WXAPIFactory.createWXAPI(mActivity, "", true)
                // WeChat is used only when it is installed and its supported API level reaches
                // PAY_SUPPORTED_SDK_INT; otherwise payment is treated as failed and the order
                // detail is shown.
                if (wxApi.isWXAppInstalled && wxApi.wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT) {
                    wxApi.registerApp("")
                    wxApi.sendReq(it.weChatResponseVO)
                } else {
                    ToastUtils.showShort("您没有安装微信或当前安装的微信版本不支持")
                    payFailure()
                }
            }
        })
        viewModel.payResultStatus.observe(this, Observer {
            NetworkError.handleNetworkState(mActivity, it)
        })
        // Once the server has recorded the payment result, the screen switches to the order
        // detail.
        viewModel.payResult.observe(this, Observer {
            if (null != it) {
                showDetail()
            }
        })
        viewModel.detailStatus.observe(this, Observer {
            NetworkError.handleNetworkState(mActivity, it)
        })
        // Keeps the loaded order and redraws; updateOrderUI reads every value from this field.
        viewModel.detail.observe(this, Observer {
            if (null != it) {
                detail = it
                updateOrderUI()
            }
        })
        viewModel.deleteStatus.observe(this, Observer {
            NetworkError.handleNetworkState(mActivity, it)
        })
        // After a delete, the screen closes through the activity's back handling.
        viewModel.delete.observe(this, Observer {
            if (null != it) {
                mActivity.onBackPressed()
            }
        })
        viewModel.cancelStatus.observe(this, Observer {
            NetworkError.handleNetworkState(mActivity, it)
        })
        // A cancel tells other screens through OrderStatusChangeEvent, then reloads the detail.
        viewModel.cancel.observe(this, Observer {
            if (null != it) {
                EventBus.getDefault().post(OrderStatusChangeEvent())
                showDetail()
            }
        })
        viewModel.confirmStatus.observe(this, Observer {
            NetworkError.handleNetworkState(mActivity, it)
        })
        viewModel.confirm.observe(this, Observer {
            if (null != it) {
                showDetail()
            }
        })
    }

    /**
     * 根据订单的详情信息更新UI显示
     */
    @SuppressLint("CheckResult")
    private fun updateOrderUI() {
        //订单状态图标
        view?.findViewById<ImageView>(R.id.iv_order_status)?.run {
            // Redraws every row from detail, so callers must set detail first. The status code
            // picks the icon: 0, 1 and 2 each have their own, and any other value shares one.
            setImageResource(
                when (detail?.status) {
                    0 -> R.drawable.daifukuan //待付款
                    1 -> R.drawable.daijiucan   //待就餐
                    2 -> R.drawable.chenggong  //已成功
                    else -> R.drawable.guanbi    //已关闭等其他状态
                }
            )
        }
        //订单状态名称
        view?.findViewById<TextView>(R.id.tv_order_status)?.text = OrderHelper.getStatusText(detail!!)
        //提醒文案
        view?.findViewById<TextView>(R.id.tv_order_status_tip)?.text =
            when {
                // Checks run top to bottom, so status 3 is split by cancelStatus 2 or 1, and
                // status 3 with any other cancelStatus gets no tip.
                detail?.status == 3 && detail?.cancelStatus == 2 -> "超时未付款 自动取消"
                detail?.status == 1 -> "请及时到店就餐（最多可保留30分钟）"
                detail?.status == 2 -> "您已成功到店使用该订单，感谢您的支持！"
                detail?.status == 3 && detail?.cancelStatus == 1 -> "未付款主动 取消订单"
                detail?.status == 4 || detail?.status == 5 -> "付款后主动取消订单"
                else -> ""
            }
        //待付款订单需要倒计时
        if (disposable?.isDisposed == false) disposable?.dispose()
        // Any earlier countdown is disposed just above, so repeated redraws never run two timers.
        // Only status 0 starts a new one.
        if (detail?.status == 0) {
            //待付款订单的申请退款说明文案显示处理
            view?.findViewById<View>(R.id.refund_intro)?.visibility = View.VISIBLE
            //当前时间，存在一个矫正时间
            val now = SystemTimeUtil.currentTimeMillis()
            //下单时间
            val orderTime = detail?.orderTime!!
            //倒计时需要的总秒数（下单后15分钟）
            val totalSeconds = (15 * 60 * 1000 + orderTime - now) / 1000
            // The deadline is 15 minutes after orderTime, measured against the corrected clock.
            // For example, an order placed 5 minutes ago gives (900000 − 300000) / 1000 = 600
            // seconds, and the one-second ticks are taken for 601 seconds and mapped by
            // CountDownMapper(600).
            Observable.interval(1, TimeUnit.SECONDS)
                .take(totalSeconds + 1, TimeUnit.SECONDS)
                .map(CountDownMapper(totalSeconds))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    disposable = it
                }
                .doOnNext {
                    // Each mapped value is written as whole minutes then remaining seconds; for
                    // example, 600 gives 10 and 0.
                    view?.findViewById<TextView>(R.id.tv_order_status_tip)?.text =
                        "${it / 60}${it % 60}"
                }
                .doOnComplete {
                    // When time runs out the order is marked locally as status 3 with cancelStatus
                    // 2 and redrawn, which shows the timeout tip and starts no new countdown.
                    detail?.status = 3
                    detail?.cancelStatus = 2
                    updateOrderUI()
                }
                .subscribe()

        }
        view?.findViewById<TextView>(R.id.tv_store_name)?.text =
            detail?.merchantInfo?.storeName ?: ""
        view?.findViewById<TextView>(R.id.tv_order_time)?.text =
            TimeUtils.millis2String(detail?.useTime ?: 0L, "")
        view?.findViewById<TextView>(R.id.tv_desk)?.text = detail?.tableInfo ?: ""
        (detail?.goodsInfos ?: throw NullPointerException())?.run { calcReqGoods(this) }

        //第一部分
        view?.findViewById<TextView>(R.id.tv_total_count)?.text = "${totalCount}"
        // The goods row, prices and strike-through original price here match updateDetailInfo, but
        // take the server order's amounts.
        goodsApt.setNewData(detail?.goodsInfos)
        view?.findViewById<TextView>(R.id.tv_original_price)?.text =
            PriceFormatter.format(detail?.totalAmount ?: 0.0)
        view?.findViewById<TextView>(R.id.tv_original_price)?.paintFlags =
            Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        view?.findViewById<TextView>(R.id.tv_discount)?.text =
            String.format(Locale.getDefault(), "", detail?.discount ?: 0.0)
        view?.findViewById<TextView>(R.id.tv_total_price)?.text =
            PriceFormatter.format(detail?.afterDiscountAmount ?: 0.0)

        //第二部分
        view?.findViewById<TextView>(R.id.tv_pending_pay)?.text = PriceFormatter.format(detail?.paymentAmount ?: 0.0)
        view?.findViewById<TextView>(R.id.tv_pending_pay_label)?.text =
            when (detail?.status) {
                //待就餐 已成功 退款中 已退款
                1, 2, 4, 5 -> ""
                else -> ""
            }
        // Only a positive red packet amount is shown; zero, a negative amount or a missing amount
        // leave the row blank.
        view?.findViewById<TextView>(R.id.tv_redpacket)?.text = detail?.redPacketAmount?.run {
            if (this > 0) PriceFormatter.format(this) else ""
        } ?: ""
        view?.findViewById<TextView>(R.id.tv_serve_fee)?.text =
            PriceFormatter.format(detail?.serviceAmount ?: 0.0)

        //第三部分
        view?.findViewById<ConstraintLayout>(R.id.cl_pay)?.visibility = if (isDetail) {
            //订单详情中仅待付款时显示支付行
            when (detail?.status) {
                // In detail mode only status 0 gets the pay row; in confirm mode it is always
                // shown.
                0 -> View.VISIBLE
                else -> View.GONE
            }
        } else {
            View.VISIBLE
        }
        // The two refund views are shown together, for status 4 or 5 only.
        view?.findViewById<TextView>(R.id.tv_refund_success)?.visibility =
            when (detail?.status) {
                //退款中、已退款时显示
                4, 5 -> View.VISIBLE
                else -> View.GONE
            }
        view?.findViewById<TextView>(R.id.tv_refund_value)?.visibility =
            when (detail?.status) {
                //退款中、已退款时显示
                4, 5 -> View.VISIBLE
                else -> View.GONE
            }
        view?.findViewById<TextView>(R.id.tv_refund_value)?.text = "" + PriceFormatter.format(detail?.refundAmount ?: 0.0)
        view?.findViewById<TextView>(R.id.tv_refund_success)?.text =
            when (detail?.status) {
                4 -> ""
                else -> ""
            }
        //only for detail
        if (isDetail) {
            // Order number and creation time are always filled in detail mode; pay, refund and
            // completion times below depend on status.
            view?.findViewById<LinearLayoutCompat>(R.id.ll_order_detail)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_order_no)?.text = "" + detail?.orderNo
            view?.findViewById<TextView>(R.id.tv_create_time)?.text = "" + TimeUtils.millis2String(detail?.orderTime
                ?: 0)

            // Views are only made visible here, never hidden again, so a later redraw with another
            // status keeps any row shown before.
            when (detail?.status) {
                1, 2, 4, 5 -> {
                    view?.findViewById<TextView>(R.id.tv_pay_time)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tv_pay_time)?.text = "" + TimeUtils.millis2String(detail?.payTime
                        ?: 0)
                }
            }

            // The refund time is taken from updateTime.
            when (detail?.status) {
                //退款中、已退款时显示退款时间
                4, 5 -> {
                    view?.findViewById<TextView>(R.id.tv_refund_time)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tv_refund_time)?.text = "" + TimeUtils.millis2String(detail?.updateTime
                        ?: 0)
                }
            }
            //完成时间，只在已成功时才显示
            if (detail?.status?.equals(2) == true) {
                // The completion time row is set only for status 2.
                view?.findViewById<TextView>(R.id.tv_use_time)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.tv_use_time)?.text = "" + TimeUtils.millis2String(detail?.completeTime ?: 0L)
            }
        }

        //底部按钮
        if (!isDetail) {
            //在点餐页面，不展示取消按钮
            view?.findViewById<TextView>(R.id.btn_cancel)?.visibility = View.GONE
        } else {
            // The text chosen here is what onClick compares to decide what the button does.
            view?.findViewById<TextView>(R.id.btn_cancel)?.visibility = View.VISIBLE
            //在订单详情页面，根据不同的订单状态，展示不同的底部按钮
            view?.findViewById<TextView>(R.id.btn_cancel)?.text = when {
                // Statuses 0 and 1 offer cancel; statuses 2 to 5 offer delete.
                detail?.status == 0 ||
                detail?.status == 1 -> {
                    getString(R.string.cancel_order)
                }
                detail?.status == 2 ||
                detail?.status == 3 ||
                detail?.status == 4 ||
                detail?.status == 5 -> {
                    getString(R.string.delete_order)
                }
                // Reached only for a status outside 0–5, so cancelStatus 2 alone still offers
                // delete.
                detail?.cancelStatus == 2 -> {
                    getString(R.string.delete_order)
                }
                else -> ""
            }

            // Status 0 shows the amount to pay, status 1 offers the coupon code, and every other
            // status offers to order again.
            view?.findViewById<TextView>(R.id.btn_confirm)?.text = when {
                detail?.status == 0 -> {
                    val s = StringBuilder()
                    s.append(PriceFormatter.format(detail?.paymentAmount ?: 0.0))
                        .append("").toString()
                }
                detail?.status == 1 -> {
                    getString(R.string.view_coupon_code)
                }
                else -> {
                    getString(R.string.rebook)
                }
            }
        }
    }

    /**
     * Fills the confirm-mode header from the locally stored store and discount card, and the goods
     * and price rows from the server quote.
     */
    @SuppressLint("")
    private fun updateDetailInfo() {
        view?.findViewById<TextView>(R.id.tv_store_name)?.text = store?.storeName ?: ""
        view?.findViewById<TextView>(R.id.tv_order_time)?.text =
            TimeUtils.millis2String(discount?.useTime ?: 0L, "")
        view?.findViewById<TextView>(R.id.tv_desk)?.text =
            "${discount?.tableName ?: ""}（${discount?.tableDesc ?: ""}）"
        // With no goods in the quote, the goods row and price rows keep their earlier values.
        saveOrderInfo?.goodsInfos?.run {
            if (isNotEmpty()) {
                view?.findViewById<TextView>(R.id.tv_total_count)?.text = "${totalCount}"
                goodsApt.setNewData(saveOrderInfo?.goodsInfos)
                view?.findViewById<TextView>(R.id.tv_original_price)?.text =
                    PriceFormatter.format(saveOrderInfo?.totalAmount ?: 0.0)
                view?.findViewById<TextView>(R.id.tv_original_price)?.paintFlags =
                    Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                view?.findViewById<TextView>(R.id.tv_discount)?.text =
                    String.format(Locale.getDefault(), "", discount?.discount ?: 0.0)
                view?.findViewById<TextView>(R.id.tv_total_price)?.text =
                    PriceFormatter.format(saveOrderInfo?.afterDiscountAmount ?: 0.00)
                view?.findViewById<TextView>(R.id.tv_serve_fee)?.text =
                    PriceFormatter.format(saveOrderInfo?.serviceAmount ?: 0.0)
            }
        }
    }

    /**
     * Recomputes totalCount from scratch and empties reqGoods, then adds one request line per
     * goods item only in confirm mode; for example buyCount 2 and 3 gives totalCount 5.
     */
    private fun calcReqGoods(goodsList: List<Goods>) {
        totalCount = 0
        reqGoods.clear()
        goodsList.forEach {
            totalCount += it.buyCount
            if (!isDetail) {
                reqGoods.add(OrderGoodsReq(it.goodsId, it.buyCount, it.totalPrice))
            }
        }
    }

    /**
     * Applies a packet, or none when null, to the quoted amount: urpPrice becomes 0.0 and
     * redPacketId null without a packet. pendingPay is paymentAmount minus urpPrice passed to
     * PriceFormatter.round with 2; for example 35.5 − 5.0 gives 30.5. The pay row and confirm
     * button both show this value. It is internal so code outside this class in the module can
     * call it.
     */
    internal fun calcRedpacketAndPrice(redPacket: RedPacket?) {
        urpPrice = redPacket?.urpPrice ?: 0.0
        redPacketId = redPacket?.paperId
        //红包金额
        view?.findViewById<TextView>(R.id.tv_redpacket)?.text =
            if (urpPrice == 0.0) "" else PriceFormatter.format(urpPrice)
        //待支付金额及确认按钮显示实付金额
        pendingPay = PriceFormatter.round((saveOrderInfo?.paymentAmount ?: 0.0) - urpPrice,2)
        val payText = "$pendingPay"
        view?.findViewById<TextView>(R.id.tv_pending_pay)?.text = payText
        view?.findViewById<TextView>(R.id.btn_confirm)?.text = "$payText"
    }

    /**
     * The bottom sheet and its adapter are built once; later calls find the adapter through the
     * dialog's RecyclerView and only swap the list before showing.
     */
    private fun showRedPacketDlg(list: List<RedPacket>) {
        var redPacketApt = redPacketDlg?.findViewById<RecyclerView>(R.id.rv_red_packet)?.adapter as? RedPacketApt
        if (null == redPacketDlg) {
            // 加载红包列表布局
            val view = LayoutInflater.from(mActivity).inflate(R.layout.layout_available_redpacket, null)
            view?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
                redPacketDlg?.dismiss()
            }
            val rvRedPacket = view.findViewById<RecyclerView>(R.id.rv_red_packet)
            rvRedPacket.layoutManager = LinearLayoutManager(mActivity)
            redPacketApt = RedPacketApt()
            // The item listener receives the adapter and this fragment.
            redPacketApt.setOnItemClickListener(
                RedPacketItemClickListener(
                    redPacketApt,
                    this
                )
            )
            redPacketApt.bindToRecyclerView(rvRedPacket)
            redPacketDlg = BottomSheetDialog(mActivity)
            redPacketDlg?.setContentView(view!!)
        }
        redPacketApt?.setNewData(list)
        redPacketDlg?.show()
    }

    /**
     * 发起支付宝支付并处理支付结果
     */
    @SuppressLint("CheckResult")
    fun performAlipay(result: PayInfo) {
        // PayTask.pay blocks, so it runs on the io scheduler and the result is handled on the main
        // thread.
        Observable.just(result.alipayStr)
            .observeOn(Schedulers.io())
            .map { PayTask(mActivity).pay(it, true) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val payResult = PayResult(it)
                payResult.result
                val resultStatus = payResult.resultStatus
                // The result status decides the outcome: "9000" reports success to the server,
                // "8000" only shows a toast and keeps the screen, and any other value counts as a
                // failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    paySuccess()
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    ToastUtils.showShort("支付结果确认中")
                } else {
                    payFailure()
                }
            }
    }

    /**
     * 支付成功，通知服务端
     */
    fun paySuccess() {
        // Uses getOrderId so it works both after a fresh save and when paying an existing order
        // from detail mode.
        viewModel.requestPayResult(getOrderId(), payType)
        ToastUtils.showShort("")
    }

    /**
     * 支付失败，显示订单详情
     */
    fun payFailure() {
        // A failed payment does not cancel anything here; it only switches to the order's detail.
        showDetail()
    }

    /**
     * 处理微信支付结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onWeiXinPay(event: WeiXinPayEvent) {
        // The sticky copy is removed first so the same result is not delivered again on the next
        // resume.
        EventBus.getDefault().removeStickyEvent(WeiXinPayEvent::class.java)
        (mActivity as BaseActivity).hideLoading()
        // State 0 counts as success; -1 and -2 show a toast and count as failure; any other state
        // is ignored.
        when (event.state) {
            -2 -> {
                ToastUtils.showShort("")
                payFailure()
            }
            -1 -> {
                ToastUtils.showShort("")
                payFailure()
            }
            0 -> paySuccess()
            else -> {
            }
        }
    }

    /**
     * The negative button always uses the shared CancelClickListener; only the message and the
     * positive action change.
     */
    private fun showWarningDlg(msg: String, positiveText: String, positiveListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(mActivity)
            .setTitle(R.string.title_dialog)
            .setMessage(msg)
            .setNegativeButton(R.string.cancel, CancelClickListener.INSTANCE)
            .setPositiveButton(positiveText, positiveListener)
            .show()
    }

    /**
     * Clicks on the cancel and confirm buttons are routed by the text updateOrderUI last set on
     * them, not by the order status alone.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_store_name -> startFragment(StoreHomeFgt.newInstance(getStoreId()))
            /**
             * 点击商品总数，查看订单商品列表
             */
            R.id.tv_total_count -> startFragment(
                OrderGoodsListFgt.newInstance(
                    storeId,
                    detail?.discount ?: discount?.discount?.toFloat(),
                    (saveOrderInfo?.goodsInfos?.run {
                        // The goods list passed is the first non-empty one among the quote's goods
                        // and the loaded order's goods, and the local cart otherwise. The discount
                        // comes from the loaded order, else from the local card.
                        if (isNotEmpty()) this else null
                    } ?: detail?.goodsInfos?.run {
                        if (isNotEmpty()) this else null
                    } ?: cartGoodsList) as ArrayList<Goods>?)
            )
            // Tapping a label checks its radio button, which fires the group listener that sets
            // payType.
            R.id.tv_wechat -> {
                this.view?.findViewById<RadioButton>(R.id.rb_wechat)?.isChecked = true
            }
            R.id.tv_alipay -> {
                this.view?.findViewById<RadioButton>(R.id.rb_alipay)?.isChecked = true
            }
            // Asks for the packets available for the current goods; the result opens the picker.
            R.id.tv_redpacket -> viewModel.requestAvailableRedPacket(redPacketReq)
            R.id.btn_cancel -> {
                // Confirming a cancel sends the order id from detail; status 1 adds an extra
                // warning line to the dialog message.
                if (this.view?.findViewById<TextView>(R.id.btn_cancel)?.text?.equals(getString(R.string.cancel_order)) == true) {
                    showWarningDlg(
                        (if (detail?.status == 1) "已付款订单会根据规则可能收取一定的违约金，" else "") + "",
                        ""
                    ) { dialog, _ ->
                        dialog.dismiss()
                        detail?.orderId?.run { viewModel.requestCancel(this) }
                    }
                }
                if (this.view?.findViewById<TextView>(R.id.btn_cancel)?.text?.equals(getString(R.string.delete_order)) == true) {
                    showWarningDlg("", "") { dialog, _ ->
                        dialog.dismiss()
                        detail?.orderId?.run { viewModel.requestDelete(this) }
                    }
                }
            }
            /**
             * 点击确认按钮
             */
            R.id.btn_confirm -> {
                // Pays only in confirm mode or for a status 0 order. Detail mode asks for payment
                // info of the existing order; confirm mode first saves the order with the current
                // pendingPay, redPacketId and reqGoods.
                if (this.view?.findViewById<TextView>(R.id.btn_confirm)?.text?.contains("") == true && (!isDetail || detail?.status == 0)) {
                    if (isDetail) {
                        viewModel.requestPayInfo(getOrderId(), payType)
                    } else {
                        viewModel.requestSaveOrder(SaveOrderReq(getStoreId(), pendingPay, redPacketId, reqGoods))
                    }
                }
                // Ordering again opens the store home for this store.
                if (this.view?.findViewById<TextView>(R.id.btn_confirm)?.text?.equals(getString(R.string.rebook)) == true) {
                    startFragment(StoreHomeFgt.newInstance(getStoreId()))
                }
                // The coupon code screen opens with a fade and without hiding this one.
                if (this.view?.findViewById<TextView>(R.id.btn_confirm)?.text?.equals(getString(R.string.view_coupon_code)) == true) {
                    extraTransaction()
                        .setCustomAnimations(android.R.anim.fade_in,
                            0,
                            0,
                            android.R.anim.fade_out)
                        .startDontHideSelf(
                            CouponCodeFgt.newInstance(orderId)
                        )
                }
            }
            else -> {
            }
        }
    }

    /**
     * An id of 0 from the arguments falls back to the loaded order's store id, then to 0.
     */
    fun getStoreId(): Long {
        return if (storeId == 0L) {
            detail?.merchantInfo?.storeId ?: 0
        } else {
            storeId
        }
    }

    /**
     * Same fallback as getStoreId: 0 means unset, then detail's id is used.
     */
    fun getOrderId(): Long = if (orderId == 0L) {
        detail?.orderId ?: 0L
    } else {
        orderId
    }

    /**
     * Shows each goods image, center-cropped, in the horizontal goods row.
     */
    class GoodsApt : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.item_goods_img) {

        override fun convert(helper: BaseViewHolder, item: Goods) {
            (helper.getView<View>(R.id.iv_goods_img) as AppCompatImageView?)?.let {
                GlideHelper.with(mContext)
                    .load(item.goodsImage)
                    .centerCrop()
                    .into(it)
            }
        }
    }

}
