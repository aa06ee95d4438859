/*
 * Shows one store's details in a fragment: its logo, name, opening hours, phone and address, a
 * dial action, a map-route action and an optional image banner. newInstance packs the Store and
 * its image list into the arguments Bundle. The two lazy properties read them back the first time
 * initView touches them. initView binds each view and starts the banner only when an image list
 * was supplied. onLazyInitView styles the status bar against the toolbar.
 */
package com.bratatro.yue.module.store

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.data.model.NetworkImage
import com.bratatro.yue.data.model.Store
import com.bratatro.yue.utilitie.glide.GlideHelper
import com.bratatro.yue.utilitie.time.MapNavigator
import com.github.carecluse.superutil.PhoneUtils
import com.github.carecluse.superutil.SizeUtils
import com.gyf.barlibrary.ImmersionBar
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader

/**
 * 门店详情
 */
class StoreDetailFgt : BaseFragment() {
    /**
     * If the argument is missing or is not a Store, an empty Store is used, so the text fields
     * below fall back to empty strings.
     */
    private val store: Store by lazy {
        arguments?.get("store") as? Store ?: Store()
    }
    /**
     * This is null when newInstance stored no list, and that null is what makes initView skip the
     * banner.
     */
    private val storeImages: ArrayList<NetworkImage>? by lazy {
        arguments?.get("image") as? ArrayList<NetworkImage>
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fgt_store_detail, container, false)
    }

    override fun initView(view: View) {
        //加载处理
        GlideHelper.with(hostActivity).load(store.storeAvatar).apply(
            RequestOptions().transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(5f)))
        ).placeholder(R.drawable.image_placeholder).error(R.drawable.image_load_failed)
            .into(view.findViewById<ImageView>(R.id.iv_store_logo))
        //店名
        view.findViewById<TextView>(R.id.tv_store_name).apply {
            text = store.storeName ?: ""
        }
        //营业时间
        view.findViewById<TextView>(R.id.tv_store_open_time).apply {
            text = store.businessHours ?: ""
        }
        //手机号
        view.findViewById<TextView>(R.id.tv_store_phone).apply {
            text = store.storePhone ?: ""
        }
        //地址
        view.findViewById<TextView>(R.id.tv_store_address).apply {
            text = store.storeAddress ?: ""
        }
        view.findViewById<ImageView>(R.id.iv_back).apply {
            setOnClickListener { pop() }
        }
        //打电话
        view.findViewById<LinearLayout>(R.id.ll_store_phone).apply {
            setOnClickListener {
                // Any exception thrown by the dial call is discarded, so in that case the tap has
                // no effect.
                try {
                    PhoneUtils.dial(store.storePhone)
                } catch (e: Exception) {
                    //Ignore
                }
            }
        }
        //跳转导航
        view.findViewById<LinearLayout>(R.id.ll_store_address).apply {
            setOnClickListener {
                // Three empty strings come first, then longitude and latitude turned into strings
                // with toString, then the store address and the app name.
                MapNavigator.chooseMapForRoute(
                    hostActivity, "", "", "",
                    store.longitude.toString(),
                    store.latitude.toString(),
                    store.storeAddress, getString(R.string.app_name)
                );
            }
        }
        // Without an image list the banner view is never configured or started.
        if (storeImages != null) {
            refreshBanner(view)
        }
    }

    /**
     * 刷新banner
     */
    private fun refreshBanner(view: View) {
        view.findViewById<Banner>(R.id.v_store_banner).apply {
            // The banner calls this loader once for each item. path is each NetworkImage from
            // storeImages, so the load target is whatever its toString returns.
            setImageLoader(object : ImageLoader() {
                override fun displayImage(
                    context: Context?,
                    path: Any?,
                    imageView: ImageView?
                ) {
                    imageView?.let {
                        GlideHelper.with(hostActivity).load(path.toString())
                            .radius(8.0f).into(it)
                    }
                }
            })
        }
        // The loader, images, autoplay and delay are all set before start() at the end, so the
        // banner begins with this configuration.
        view.findViewById<Banner>(R.id.v_store_banner).apply {
            setImages(storeImages)
        }
        view.findViewById<Banner>(R.id.v_store_banner).apply {
            isAutoPlay(true)
        }
        view.findViewById<Banner>(R.id.v_store_banner).apply {
            // Each slide stays for 3000 ms before the next one.
            setDelayTime(3000)
        }
        view.findViewById<Banner>(R.id.v_store_banner).apply {
            start()
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        // Status-bar styling is applied only when the layout contains a toolbar view.
        view?.findViewById<View>(R.id.toolbar)?.let {
            ImmersionBar.with(this).statusBarView(it).statusBarDarkFont(true, 0.16f)
                .init()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        @JvmStatic
        fun newInstance(store: Store): StoreDetailFgt {
            return StoreDetailFgt().apply {
                arguments = Bundle().apply {
                    putParcelable("store", store)
                    store.storeImages?.let {
                        // putParcelableArrayList accepts only an ArrayList, so a list of any other
                        // type is not stored. storeImages then stays null and no banner is shown.
                        if (it is ArrayList<NetworkImage>) {
                            putParcelableArrayList("image", it)
                        }
                    }
                }
            }
        }
    }
}
