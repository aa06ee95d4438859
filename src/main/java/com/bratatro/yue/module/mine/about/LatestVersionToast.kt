/*
 * Shows a fixed short toast; it is passed as SettingFgt's no-new-version callback.
 */
package com.bratatro.yue.module.mine.about

import com.github.carecluse.superutil.ToastUtils

internal object LatestVersionToast : () -> Unit {
    override fun invoke() {
        ToastUtils.showShort("您已经是最新版本了")
    }
}
