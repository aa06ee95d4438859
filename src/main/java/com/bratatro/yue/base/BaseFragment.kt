/*
 * Gives every fragment its host activity, a toolbar taken from its own view, loading dialogs
 * borrowed from a BaseActivity host, and EventBus registration through BaseActivity's companion.
 * onViewCreated calls initView and then, if the fragment asked for an options menu, fills the
 * toolbar's menu. Opening another page goes through the bus: startFragment posts an event, and
 * MainFragment starts the page. popToRoot and finishPage close pages.
 */
package com.bratatro.yue.base

import android.os.Bundle
import android.view.MenuInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.bratatro.yue.R
import com.bratatro.yue.eventbus.StartFragmentEvent
import com.bratatro.yue.module.main.MainFragment
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.EventBus

/**
 * Base of every fragment. initView(view) runs once the view exists; a fragment with @Subscribe
 * methods is registered on the EventBus from onCreate to onDestroy.
 */
abstract class BaseFragment : SupportFragment() {
    /**
     * Tied to the current view. It is reset whenever the view is created or destroyed, so a
     * toolbar from an old view is never reused.
     */
    private var boundToolbar: Toolbar? = null

    /** The host activity, under the three names the fragments use. */
    val hostActivity: FragmentActivity get() = _mActivity
    val fragmentActivity: FragmentActivity get() = _mActivity
    val mActivity: FragmentActivity get() = _mActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEventBus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset before initView, so a getToolbar call made from initView searches the new view.
        boundToolbar = null
        initView(view)
        // A fragment that asked for an options menu gets it in its own toolbar.
        if (hasOptionsMenu()) {
            // Menu items go into the toolbar's own menu, built with a new MenuInflater. Their
            // clicks are routed to the fragment's onOptionsItemSelected.
            getToolbar()?.let { bar ->
                onCreateOptionsMenu(bar.menu, MenuInflater(_mActivity))
                bar.setOnMenuItemClickListener { onOptionsItemSelected(it) }
            }
        }
    }

    /**
     * Runs on every view creation, so a fragment whose view is rebuilt runs it again.
     */
    abstract fun initView(view: View)

    open fun initData() {}

    open fun initAction() {}

    open fun afterInitView() {}

    override fun onDestroyView() {
        boundToolbar = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    /** The toolbar of this fragment's layout; its navigation button goes back. */
    fun getToolbar(): Toolbar? {
        if (boundToolbar == null) {
            // view is null before onCreateView and after onDestroyView. In that case nothing is
            // cached and null is returned.
            boundToolbar = view?.findViewById<Toolbar>(R.id.toolbar)?.apply {
                // A started page (on the back stack) gets a back button; a tab's root does not.
                if (navigationIcon == null && isAdded && parentFragmentManager.backStackEntryCount > 0) {
                    setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
                }
                // Goes through the host activity's back handling, the same path as the device back
                // key.
                setNavigationOnClickListener { _mActivity.onBackPressed() }
            }
        }
        return boundToolbar
    }

    fun initToolbar() {
        getToolbar()
    }

    fun setTitle(title: String) {
        getToolbar()?.findViewById<TextView>(R.id.tv_title)?.text = title
    }

    fun setToolbarTitle(title: String) = setTitle(title)

    fun setTitleBar(title: String) = setTitle(title)

    fun setNavTitle(title: String) = setTitle(title)

    /**
     * Both loading calls do nothing when the host is not a BaseActivity.
     */
    fun showLoading() {
        (_mActivity as? BaseActivity)?.showLoading()
    }

    fun hideLoading() {
        (_mActivity as? BaseActivity)?.hideLoading()
    }

    /** Handed to MainFragment, which starts it on the activity's stack. */
    fun startFragment(fragment: BaseFragment) {
        // This only posts an event. If no subscriber for StartFragmentEvent is registered at that
        // moment, the page never opens.
        EventBus.getDefault().post(StartFragmentEvent(fragment))
    }

    fun registerEventBus() = BaseActivity.register(this)

    fun unregisterEventBus() = BaseActivity.unregister(this)

    /** Pops every page above MainFragment. */
    fun popToRoot() {
        if (isAdded) {
            // Passing false keeps MainFragment itself on the stack.
            popTo(MainFragment::class.java, false)
        }
    }

    /** Pops this page, or finishes the host when there is nothing below it. */
    fun finishPage() {
        // parentFragmentManager requires the fragment to be attached, so finishPage must be called
        // while it is added.
        if (parentFragmentManager.backStackEntryCount > 0) {
            pop()
        } else {
            _mActivity.finish()
        }
    }
}
