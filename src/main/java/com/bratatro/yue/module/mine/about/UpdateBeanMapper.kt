/*
 * Parses the JSON reply into CheckUpdate and copies its fields onto an UpdateAppBean, with
 * appLevel setting both flags.
 */
package com.bratatro.yue.module.mine.about

import com.bratatro.yue.data.model.CheckUpdate
import com.github.carecluse.superutil.JsonUtils
import com.vector.update_app.UpdateAppBean

// Turns the check-update response into the bean shown by the update dialog
internal object UpdateBeanMapper : (String?) -> UpdateAppBean {
    override fun invoke(response: String?): UpdateAppBean {
        val update = JsonUtils.parseObject(response, CheckUpdate::class.java)

        // appLevel 0 gives update "Yes" without constraint, and 1 gives "Yes" with constraint
        // true. Any other value, such as 2, gives an empty update string and false.
        return UpdateAppBean()
            .setUpdate(if (update.appLevel == 0 || update.appLevel == 1) "Yes" else "")
            .setNewVersion(update.appVersion)
            .setApkFileUrl(update.appUrl)
            .setUpdateLog(update.updateDescription)
            .setConstraint(update.appLevel == 1)
    }
}
