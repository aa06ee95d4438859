package com.bratatro.yue.utilitie

import com.vector.update_app.UpdateAppBean
import com.vector.update_app.UpdateCallback

/**
 * An update check's callbacks, set as lambdas: before/after the request, no newer version, and
 * the parser of the server's answer.
 */
class CheckUpdateCallbacks : UpdateCallback() {
    private var before: (() -> Unit)? = null
    private var after: (() -> Unit)? = null
    private var noNewVersion: (() -> Unit)? = null
    private var parser: ((String?) -> UpdateAppBean)? = null

    fun before(block: () -> Unit) {
        before = block
    }

    fun after(block: () -> Unit) {
        after = block
    }

    fun noNewVersion(block: () -> Unit) {
        noNewVersion = block
    }

    fun parser(block: (String?) -> UpdateAppBean) {
        parser = block
    }

    override fun parseJson(json: String?): UpdateAppBean = parser?.invoke(json) ?: UpdateAppBean()

    override fun onBefore() {
        before?.invoke()
    }

    override fun onAfter() {
        after?.invoke()
    }

    override fun noNewApp(error: String?) {
        noNewVersion?.invoke()
    }
}
