/*
 * Requires two back presses within two seconds to finish the host activity; the first press only
 * records its time and shows a toast.
 */
package com.bratatro.yue.base

import com.github.carecluse.superutil.ToastUtils

abstract class BaseMainFragment : BaseFragment() {
    private var touchTime: Long = 0
    private val WAIT_TIME: Long = 2000

    /** 间隔 WAIT_TIME 内连按两次返回才退出 */
    override fun onBackPressedSupport(): Boolean {
        if (System.currentTimeMillis() - touchTime < WAIT_TIME) {
            hostActivity.finish()
        } else {
            touchTime = System.currentTimeMillis()
            ToastUtils.showShort("再按一次退出")
        }
        return true
    }
}
