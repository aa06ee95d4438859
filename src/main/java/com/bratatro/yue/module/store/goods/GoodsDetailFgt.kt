/*
 * Shows one goods item's detail page and lets the user change how many of it are in the cart.
 * initView wires the add and reduce buttons, observes the view model and requests the detail for
 * the goodsId argument. Each result flows into refreshGoodsUI, which fills the header view,
 * registers the goods with GoodsCounter and loads the detail images into the adapter. After that,
 * add and reduce clicks change the shared GoodsWrapper and shift the cart badge by the same delta.
 * Nothing is counted before the first result arrives, because goodsWrapper stays null until then.
 */
package com.bratatro.yue.module.store.goods

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.data.local.GoodsCounter
import com.bratatro.yue.data.model.Goods
import com.bratatro.yue.data.model.GoodsWrapper
import com.bratatro.yue.request.NetworkError
import com.bratatro.yue.utilitie.glide.GlideHelper
import com.bratatro.yue.utilitie.time.formatToMoney
import kotlinx.android.synthetic.main.fgt_goods_detial.view.*
import kotlinx.android.synthetic.main.item_goods_detail_head.view.*
import q.rorbin.badgeview.QBadgeView

class GoodsDetailFgt : BaseFragment() {

    /**
     * Created on first use by initCountBadgeView, so it needs the fragment's view to exist.
     */
    private var countBadge: QBadgeView? = null


    /**
     * 获取[GoodsDetailViewModel]的实例
     */
    private val viewModel: GoodsDetailViewModel by lazy { ViewModelProviders.of(this)[GoodsDetailViewModel::class.java] }

    /**
     * 商品id
     */
    private val goodsId by lazy { arguments?.getLong("goodsId") ?: 0L }

    /**
     * 标题栏的名字
     */
    private val titleName by lazy { arguments?.getString("titleName") ?: getString(R.string.app_name) }

    /**
     * Lists the detail image URLs, with headView as its header row.
     */
    private val adapter = GoodsDetailAdapter()

    /**
     * Inflated without a parent, then added as the adapter header; refreshGoodsUI writes the goods
     * fields into it.
     */
    private val headView by lazy { layoutInflater.inflate(R.layout.item_goods_detail_head, null) }

    /**
     * Comes from GoodsCounter.save and is shared by the add and reduce handlers.
     */
    private var goodsWrapper: GoodsWrapper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_goods_detial, container, false)
    }

    override fun initView(view: View) {
        setTitleBar(titleName)

        adapter.install(view.rv_goods_detail)
        adapter.addHeaderView(headView)

        view.iv_add.setOnClickListener {
            // Before any data arrives, the safe call yields null, which is not equal to true, so a
            // tap does nothing; a false result from addCount also leaves the UI unchanged.
            if(goodsWrapper?.addCount() == true){
                //增加购物车中的商品数量
                refreshGoodsCount(goodsWrapper!!,1)
            }
        }

        view.iv_reduce.setOnClickListener {
            if(goodsWrapper?.reduceCount() == true){
                //减少购物车中的商品数量
                refreshGoodsCount(goodsWrapper!!,-1)
            }
        }

        view.iv_count_tag.setOnClickListener {
            onCountTagClick()
        }

        viewModel.goodsResultData.observe(this@GoodsDetailFgt, Observer {
            refreshGoodsUI(it)
        })

        NetworkError.observeNetworks(this, viewModel.goodsResultnetworkState)

        // The response arrives through goodsResultData and drives refreshGoodsUI; network failures
        // go to the observer registered above.
        viewModel.requestGoodsDetail(goodsId)
    }

    @SuppressLint("SetTextI18n")
    private fun refreshGoodsUI(serviceData: Goods?) {

        // A null result keeps whatever the page already shows.
        if(serviceData == null){
            return
        }
        // 图标
        GlideHelper.with(mActivity)
            .load(serviceData.goodsImage)
            .centerCrop()
            .into(headView.iv_goods_icon)

        // 商品名
        headView.tv_goods_name.text = serviceData.goodsName

        // 月售
        headView.tv_sale_count.text = "月售" + serviceData.monthlySale + "份"

        // 商品售价
        headView.tv_sale_prices.text = serviceData.currentPrice.formatToMoney() + "/份"

        //商品数量
        if(countBadge == null){
            initCountBadgeView()
        }
        // Seeds the badge with the store's total amount, which setGoodsCount later adjusts by
        // deltas.
        countBadge?.setBadgeNumber(GoodsCounter.getAmount(serviceData.storeId))
        //保存到购物车
        goodsWrapper = GoodsCounter.save(serviceData)
        // A delta of 0 updates the buttons and count text without moving the badge just seeded.
        refreshGoodsCount(goodsWrapper!!,0)

        //商品列表数据
        adapter.setNewData(serviceData.goodsDetailImages?.map { it.url })
    }

    /**
     * --刷新商品数据
     *@param count 购物车中商品增加或或减少的数量
     */
    private fun refreshGoodsCount(wrapper: GoodsWrapper,count: Int) {
        // Does nothing once the view is gone, so late updates are dropped.
        view?.apply {
            // With buyCount 0 the reduce button and the count are hidden; with 1 or more both
            // show.
            iv_reduce.visibility = if (wrapper.goods.buyCount > 0) View.VISIBLE else View.GONE
            tv_goods_count.visibility = if (wrapper.goods.buyCount > 0) View.VISIBLE else View.GONE
            tv_goods_count.text = wrapper.goods.buyCount.toString()
            setGoodsCount(count)
        }
    }

    private fun setGoodsCount(count: Int) {
        if(countBadge == null){
            initCountBadgeView()
        }
        // The badge is shifted by the delta, not reread from GoodsCounter. It relies on refreshGoodsUI
        // having set the store total first. For example, a badge of 3 becomes 4 after an add.
        countBadge?.setBadgeNumber(countBadge!!.badgeNumber+count)

    }

    /**
     * 购物车角标：回到点餐页，在那里查看购物车
     */
    private fun onCountTagClick() {
        pop()
    }

    /**
     * view!! throws if this runs while the fragment has no view.
     */
    private fun initCountBadgeView() {
        val badgeView = QBadgeView(mActivity)
        badgeView.setBadgeBackgroundColor(Color.RED)
        badgeView.bindTarget(view!!.findViewById<View>(R.id.v_count_content))
        badgeView.setGravityOffset(8F, true)
        countBadge = badgeView
    }

    companion object {

        /**
         * 商品详情页的启动入口
         */
        @JvmStatic
        fun newInstance(goodsId: Long, titleName: String): GoodsDetailFgt {
            // The argument keys must match the ones the lazy goodsId and titleName properties
            // read, or they fall back to 0L and the app name.
            val fragment = GoodsDetailFgt()
            val args = Bundle()
            args.putString("titleName", titleName)
            args.putLong("goodsId", goodsId)
            fragment.arguments = args
            return fragment
        }
    }
}
