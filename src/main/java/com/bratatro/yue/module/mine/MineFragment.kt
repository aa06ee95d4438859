/*
 * Fills the mine tab from two sources. The cached user is shown right after setup. The server's
 * Mine summary from MineViewModel is requested whenever the tab becomes visible, or when a
 * user-change event brings a user while it is visible. showUser blanks the counters when there is
 * no user. showMine drops any summary that arrives while the cache holds no user. Clicks open
 * settings first; for everything else they check the cached user and send a logged-out user to
 * LoginActivity.
 */
package com.bratatro.yue.module.mine

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.data.model.Mine
import com.bratatro.yue.data.model.User
import com.bratatro.yue.eventbus.UserInfoChangeEvent
import com.bratatro.yue.module.mine.about.SettingFgt
import com.bratatro.yue.module.mine.collection.CollectionStoreFgt
import com.bratatro.yue.module.mine.login.LoginActivity
import com.bratatro.yue.module.mine.redpacket.MyRedPacketFgt
import com.bratatro.yue.module.mine.userinfo.UserInfoFragment
import com.bratatro.yue.module.order.orderlist.OrderFgt
import com.bratatro.yue.request.NetworkError
import com.bratatro.yue.utilitie.glide.GlideHelper
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The mine tab: the signed-in user's summary from the server, or the way to log in. Every other
 * entry but settings needs a signed-in user.
 */
class MineFragment : BaseFragment(), View.OnClickListener {

    /**
     * Scoped to this fragment, so the view model and its LiveData outlive configuration changes.
     */
    private val viewModel: MineViewModel by lazy {
        ViewModelProviders.of(this).get(MineViewModel::class.java)
    }

    companion object {
        @JvmStatic
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_mine, container, false)
    }

    override fun initView(view: View) {
        setTitle(getString(R.string.mine))
        // Every id must exist in fgt_mine, since findViewById on a missing id would fail at
        // setOnClickListener.
        intArrayOf(
            R.id.ll_user_info, R.id.ll_all_order, R.id.ll_pending_pay, R.id.ll_pending_use,
            R.id.ll_canceled, R.id.ll_red_packet, R.id.ll_collection, R.id.ll_setting
        ).forEach { view.findViewById<View>(it).setOnClickListener(this) }

        viewModel.mine.observe(this, Observer { showMine(it) })
        NetworkError.observeNetworks(this, viewModel.mineStatus)

        // Shows the cached user at once, before any server answer.
        showUser(UserCache.getInstance().queryUser())
    }

    /** The counts change on the pages this one opens, so they are asked for each time it shows. */
    override fun onSupportVisible() {
        super.onSupportVisible()
        // A logged-out user triggers no request, and the blank counters from showUser remain.
        if (UserCache.getInstance().queryUser() != null) {
            viewModel.requestMine()
        }
    }

    private fun showUser(user: User?) {
        // Does nothing before the view exists or after it is destroyed.
        val view = view ?: return
        showAvatar(view, user?.avatar)
        view.findViewById<TextView>(R.id.tv_nickname).text =
            if (user == null) getString(R.string.login_or_register) else user.nickName ?: ""
        view.findViewById<TextView>(R.id.tv_phone).text = maskPhone(user?.phone)
        if (user == null) {
            // Counters are blanked only on logout. For a signed-in user they wait for showMine.
            view.findViewById<TextView>(R.id.tv_pending_pay_count).text = ""
            view.findViewById<TextView>(R.id.tv_pending_use_count).text = ""
            view.findViewById<TextView>(R.id.tv_red_packet_count).text = ""
            view.findViewById<TextView>(R.id.tv_collection_count).text = ""
        }
    }

    private fun showMine(mine: Mine?) {
        val view = view ?: return
        // An answer that arrives after logout is not shown.
        if (mine == null || UserCache.getInstance().queryUser() == null) return
        showAvatar(view, mine.avatar)
        view.findViewById<TextView>(R.id.tv_nickname).text = mine.nickName ?: ""
        view.findViewById<TextView>(R.id.tv_phone).text = maskPhone(mine.phone)
        // The two order counts show nothing when they are zero. The red packet and collection
        // counts below show 0 as it is.
        view.findViewById<TextView>(R.id.tv_pending_pay_count).text = countText(mine.orderCount0)
        view.findViewById<TextView>(R.id.tv_pending_use_count).text = countText(mine.orderCount1)
        view.findViewById<TextView>(R.id.tv_red_packet_count).text = mine.redPacketCount.toString()
        view.findViewById<TextView>(R.id.tv_collection_count).text = mine.collectionCount.toString()
    }

    private fun showAvatar(view: View, avatar: String?) {
        GlideHelper.with(this)
            .load(avatar)
            .transform(CenterCrop(), CircleCrop())
            .placeholder(R.drawable.touxiang)
            .error(R.drawable.touxiang)
            .into(view.findViewById<ImageView>(R.id.iv_avatar))
    }

    /**
     * Example: 12345678901 becomes 123****8901. Text with no run of eleven digits comes back
     * unchanged, and null becomes empty.
     */
    private fun maskPhone(phone: String?): String =
        phone?.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2") ?: ""

    /**
     * Zero or a negative count gives an empty label.
     */
    private fun countText(count: Int): String = if (count > 0) count.toString() else ""

    override fun onClick(v: View) {
        // Settings is checked before the login check, so it opens without a user.
        if (v.id == R.id.ll_setting) {
            startFragment(SettingFgt.newInstance())
            return
        }
        if (UserCache.getInstance().queryUser() == null) {
            startActivity(Intent(_mActivity, LoginActivity::class.java))
            return
        }
        when (v.id) {
            R.id.ll_user_info -> startFragment(UserInfoFragment.newInstance())
            R.id.ll_all_order -> startFragment(OrderFgt.newInstance(0))
            R.id.ll_pending_pay -> startFragment(OrderFgt.newInstance(1))
            R.id.ll_pending_use -> startFragment(OrderFgt.newInstance(2))
            R.id.ll_canceled -> startFragment(OrderFgt.newInstance(3))
            R.id.ll_red_packet -> startFragment(MyRedPacketFgt.newInstance(0))
            R.id.ll_collection -> startFragment(CollectionStoreFgt())
        }
    }

    /** Login, logout and profile edits: the summary follows the cached user. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoChangeEvent(event: UserInfoChangeEvent) {
        showUser(event.user)
        // When hidden, no request is made here; onSupportVisible requests the summary when the tab
        // next shows. A null user only clears the display.
        if (event.user != null && isSupportVisible) {
            viewModel.requestMine()
        }
    }
}
