/*
 * Switches among four tab fragments in fl_container as buttons in rg_home_tab are checked.
 * initView fills the fragments array, either creating all four tabs or finding ones already
 * attached, and the listener set from onCreateView swaps tabs with showHideFragment using that
 * array and currentPosition; main-thread EventBus subscribers let other code pick a tab or start a
 * fragment through this one.
 */
package com.bratatro.yue.module.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.eventbus.StartFragmentEvent
import com.bratatro.yue.eventbus.TabSelectedEvent
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFragment : BaseFragment() {
    /**
     * Slot of the tab now shown; it starts at 0, the tab loadMultipleRootFragment shows first.
     */
    private var currentPosition = 0
    /**
     * Slots follow tab order: 0 FirstFgt, 1 SecondFgt, 2 ThirdFgt, 3 ForthFgt, all null until
     * initView fills them.
     */
    private val fragments by lazy {
        arrayOfNulls<SupportFragment>(4)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView = inflater.inflate(R.layout.fgt_main, container, false)
        initAction(contentView)
        return contentView
    }

    override fun initView(view: View) {
        var homeFgt: FirstFgt? = findChildFragment(FirstFgt::class.java)
        // When FirstFgt is not found, all four tabs are created and loaded with index 0 shown and
        // the rest hidden. Otherwise the existing instances are reused so none are added twice.
        if (null == homeFgt) {
            fragments[0] = FirstFgt.newInstance()
            fragments[1] = SecondFgt.newInstance()
            fragments[2] = ThirdFgt.newInstance()
            fragments[3] = ForthFgt.newInstance()
            loadMultipleRootFragment(
                R.id.fl_container,
                0,
                fragments[0],
                fragments[1],
                fragments[2],
                fragments[3]
            )
        } else {
            fragments[0] = homeFgt
            fragments[1] = findChildFragment(SecondFgt::class.java)
            fragments[2] = findChildFragment(ThirdFgt::class.java)
            fragments[3] = findChildFragment(ForthFgt::class.java)
        }
    }

    private fun initAction(view: View?) {
        initAction()
        var rg: RadioGroup? = view?.findViewById(R.id.rg_home_tab)
        rg?.setOnCheckedChangeListener { group, _ ->
            val rb = view?.findViewById<View>(group.checkedRadioButtonId)
            // pos is the button's child index, so it matches a fragments slot only if the group's
            // children are the tab buttons in slot order.
            val pos = group.indexOfChild(rb)
            if (currentPosition == pos) {
                reselectedTag(pos)
            } else {
                // The old tab is read before currentPosition changes; going from tab 0 to tab 2
                // shows fragments[2] and hides fragments[0].
                showHideFragment(fragments[pos], fragments[currentPosition])
                currentPosition = pos
            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabSelected(event: TabSelectedEvent) {
        // Any position other than 0, 1 or 2 selects rb_mine.
        val id = when (event.position) {
            0 -> R.id.rb_home_pager
            1 -> R.id.rb_suggest
            2 -> R.id.rb_shopping_cart
            else -> R.id.rb_mine
        }
        // Checking the button lets the listener from initAction do the swap; if the view is gone,
        // nothing happens.
        view?.findViewById<RadioGroup>(R.id.rg_home_tab)?.check(id)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun startFragment(event: StartFragmentEvent) {
        // A requestCode of 0 means a plain start; any other value starts the fragment for a result
        // under that code.
        if (event.requestCode == 0) start(event.fragment) else startForResult(
            event.fragment,
            event.requestCode
        )
    }

    /**
     * Empty, so tapping the tab already shown has no effect.
     */
    private fun reselectedTag(position: Int) {

    }

    companion object {
        @JvmStatic
        fun newInstance(): MainFragment {
            return MainFragment()
        }
    }
}
