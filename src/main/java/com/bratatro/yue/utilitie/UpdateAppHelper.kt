package com.bratatro.yue.utilitie

import android.app.Activity
import com.vector.update_app.HttpManager
import com.vector.update_app.UpdateAppManager

/**
 * Builds the update manager that asks [url] (relative to the API base) through [http].
 */
object UpdateAppHelper {
    fun createUpdateManager(
        activity: Activity,
        url: String,
        http: HttpManager,
        config: UpdateAppManager.Builder.() -> Unit
    ): UpdateAppManager = UpdateAppManager.Builder()
        .setActivity(activity)
        .setHttpManager(http)
        .setUpdateUrl(url)
        .apply(config)
        .build()
}
