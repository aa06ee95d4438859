package com.bratatro.yue.module.mine.about

import com.github.carecluse.superutil.aq

internal object LatestVersionToast : () -> Unit {
    override fun invoke() {
        aq.c("您已经是最新版本了")
    }
}
