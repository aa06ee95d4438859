/*
 * Gives every activity a lazily bound toolbar, one reusable blocking progress dialog, and EventBus
 * registration. onCreate registers the activity, onPostCreate runs the startup hooks, and
 * onDestroy dismisses the dialog and unregisters. BaseFragment also uses the companion's register
 * and unregister, so activities and fragments follow the same rule: only classes with @Subscribe
 * methods are registered, and at most once.
 */
package com.bratatro.yue.base

import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.bratatro.yue.R
import me.yokeyword.fragmentation.SupportActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Base of every activity. The hooks run in the order init -> initView -> initAction, from
 * onPostCreate, so a subclass that sets its layout in onCreate (MainActivity) has it in place first.
 */
abstract class BaseActivity : SupportActivity() {
    /**
     * Looked up on the first getToolbar call and kept after that. It stays null while the layout
     * has no R.id.toolbar, so each later call searches again.
     */
    private var toolbar: Toolbar? = null
    /**
     * Read only in init, so setDefaultStatusBar must be called before onPostCreate, for example in
     * onCreate, to have any effect.
     */
    private var defaultStatusBar = true
    /**
     * Created on the first showLoading call and reused after that, so each activity has at most
     * one loading dialog.
     */
    @Suppress("DEPRECATION")
    private var loadingDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here pairs with unregistering in onDestroy, so the subscription covers the
        // activity's whole life.
        registerEventBus()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        init(savedInstanceState)
    }

    open fun init(savedInstanceState: Bundle?) {
        // window.statusBarColor exists only from API 21, which is LOLLIPOP.
        if (defaultStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }
        initView()
        initAction()
    }

    open fun initView() {}

    open fun initAction() {}

    /** false keeps the activity's own status bar (set with ImmersionBar) instead of the default colour. */
    fun setDefaultStatusBar(enable: Boolean) {
        defaultStatusBar = enable
    }

    fun getToolbar(): Toolbar? {
        if (toolbar == null) {
            // The apply block runs only when the toolbar is first found. An icon set in the layout
            // is kept; otherwise the AppCompat back arrow is set.
            toolbar = findViewById<Toolbar>(R.id.toolbar)?.apply {
                if (navigationIcon == null) {
                    setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
                }
                // Every navigation click goes back, even when the layout supplies its own icon.
                setNavigationOnClickListener { onBackPressed() }
            }
        }
        return toolbar
    }

    /** Shows the title in the toolbar's tv_title; the navigation button goes back. */
    fun initToolbar(title: String) {
        setToolbarTitle(title)
    }

    fun setToolbarTitle(title: String) {
        // Does nothing when there is no toolbar or the toolbar has no tv_title.
        getToolbar()?.findViewById<TextView>(R.id.tv_title)?.text = title
    }

    fun showLoading() {
        showLoading(null)
    }

    @Suppress("DEPRECATION")
    fun showLoading(msg: String?) {
        // A finishing activity gets no dialog; the call is simply skipped.
        if (isFinishing) return
        val dialog = loadingDialog ?: ProgressDialog(this).apply {
            // The dialog is not cancelable, so the back key cannot close it; only hideLoading
            // does.
            setCancelable(false)
            loadingDialog = this
        }
        // The message is set on every call, so a reused dialog shows the latest text.
        dialog.setMessage(msg)
        // A dialog that is already showing is not shown again, so repeated calls still leave one
        // dialog.
        if (!dialog.isShowing) dialog.show()
    }

    fun hideLoading() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    fun registerEventBus() = register(this)

    fun unregisterEventBus() = unregister(this)

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy, so it is not left attached to a
        // destroyed activity.
        hideLoading()
        unregisterEventBus()
        super.onDestroy()
    }

    companion object {
        /** Registers an activity or fragment when it has @Subscribe methods; once only. */
        internal fun register(subscriber: Any) {
            // Uses reflection over public methods, including inherited ones. EventBus rejects a
            // subscriber that has no @Subscribe methods, and it also rejects a second
            // registration; both checks here avoid those failures.
            if (subscriber.javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) } &&
                !EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().register(subscriber)
            }
        }

        internal fun unregister(subscriber: Any) {
            // Guarded, so unregistering a subscriber that was never registered does nothing.
            if (EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber)
            }
        }
    }
}
