/*
 * Reads orderId from the arguments, requests the coupon info once and shows it. Each info then
 * restarts a timer that asks for the order's result every POLL_SECONDS. An orderStatus of 2 stops
 * the timer, marks the coupon as used and posts OrderStatusChangeEvent. The timer is held in a
 * single Disposable: new info replaces it, and onDestroyView disposes it.
 */
package com.bratatro.yue.module.order.coupon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.eventbus.OrderStatusChangeEvent
import com.bratatro.yue.request.NetworkError
import com.github.carecluse.superutil.TimeUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * 订单券码：到店出示给商家核销；每隔几秒查询一次是否已核销
 */
class CouponCodeFgt : BaseFragment() {

    private val viewModel: CouponCodeViewModel by lazy { ViewModelProviders.of(this).get(CouponCodeViewModel::class.java) }
    /**
     * A missing argument gives 0. The id is read on first use, after newInstance has set the
     * arguments.
     */
    private val orderId by lazy { arguments?.getLong(EXTRAS_ORDER_ID) ?: 0L }
    /**
     * Null until the first info arrives, so a status check before that has no timer to stop.
     */
    private var polling: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_coupon_code, container, false)
    }

    override fun initView(view: View) {
        view.findViewById<View>(R.id.tv_coupon_close).setOnClickListener { pop() }

        viewModel.info.observe(this, Observer { info ->
            info ?: return@Observer
            view.findViewById<TextView>(R.id.tv_coupon_store).text = info.storeName ?: ""
            view.findViewById<TextView>(R.id.tv_coupon_time).text =
                TimeUtils.millis2String(info.useTime, "MM月dd日  HH:mm") + "  " + (info.tableInfo ?: "")
            view.findViewById<TextView>(R.id.tv_coupon_code).text = info.verifyCode ?: ""
            // Each info emission disposes the old timer first, so repeated info never stacks
            // timers.
            startPolling()
        })
        viewModel.orderStatus.observe(this, Observer { status ->
            if (status == 2) {
                // 已核销：停止查询，通知订单状态变化
                polling?.dispose()
                view.findViewById<TextView>(R.id.tv_coupon_state).setText(R.string.already_used)
                EventBus.getDefault().post(OrderStatusChangeEvent())
            }
        })
        NetworkError.observeNetworks(this, viewModel.infoState)
        viewModel.requestInfo(orderId)
    }

    private fun startPolling() {
        polling?.dispose()
        // The first check comes POLL_SECONDS after the info is shown, then every POLL_SECONDS.
        // Ticks arrive on the interval's own scheduler, so observeOn moves the view model call
        // onto the main thread.
        polling = Observable.interval(POLL_SECONDS, POLL_SECONDS, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { viewModel.requestResult(orderId) }
    }

    override fun onDestroyView() {
        // The timer is disposed before the view goes, so no more requests start after that.
        polling?.dispose()
        super.onDestroyView()
    }

    companion object {
        private const val EXTRAS_ORDER_ID = "order_id"
        private const val POLL_SECONDS = 3L

        @JvmStatic
        fun newInstance(orderId: Long): CouponCodeFgt {
            return CouponCodeFgt().apply {
                // newInstance must be used so that orderId finds the id under EXTRAS_ORDER_ID.
                arguments = Bundle().apply { putLong(EXTRAS_ORDER_ID, orderId) }
            }
        }
    }
}
