package com.bratatro.yue.module.store.goods

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.yue.R
import com.bratatro.yue.utilitie.glide.GlideHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 商品详情图片列表
 */
class GoodsDetailAdapter : BaseQuickAdapter<String?, BaseViewHolder>(R.layout.item_goods_detail_image) {

    /**
     * 竖直排列并绑定到列表
     */
    fun install(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        bindToRecyclerView(recyclerView)
    }

    override fun convert(helper: BaseViewHolder, item: String?) {
        GlideHelper.with(mContext)
            .load(item)
            .placeholder(R.drawable.image_placeholder)
            .error(R.drawable.image_load_failed)
            .into(helper.getView<ImageView>(R.id.iv_detail_image))
    }
}
