/*
 * Starts a scan as soon as the page is set up, and again on every tap of tv_scan. The answer
 * returns through onActivityResult under REQUEST_SCAN. A text is accepted only when it begins with
 * SHARE_STORE_URL and the rest parses as a Long; that id opens StoreHomeFgt.
 */
package com.bratatro.yue.module.home.scan

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.module.store.home.StoreHomeFgt
import com.bratatro.yue.utilitie.Constants
import com.github.carecluse.superutil.ToastUtils

/**
 * Asks a scanner app for a code. A store link (SHARE_STORE_URL + storeId) opens that store's home;
 * any other text is refused.
 */
class ScanFgt : BaseFragment() {

    companion object {
        /**
         * Lets onActivityResult tell this request's answer apart from any other result.
         */
        private const val REQUEST_SCAN = 11
        private const val SCAN_ACTION = "com.google.zxing.client.android.SCAN"
        private const val SCAN_RESULT = "SCAN_RESULT"

        @JvmStatic
        fun newInstance(): ScanFgt {
            return ScanFgt()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_scan, container, false)
    }

    override fun initView(view: View) {
        setTitle("扫一扫")
        view.findViewById<View>(R.id.tv_scan).setOnClickListener { scan() }
        scan()
    }

    private fun scan() {
        try {
            startActivityForResult(Intent(SCAN_ACTION).putExtra("SCAN_MODE", "QR_CODE_MODE"), REQUEST_SCAN)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showShort("未找到扫码应用")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan or any other request is ignored without a message.
        if (requestCode != REQUEST_SCAN || resultCode != Activity.RESULT_OK) return
        // A missing extra becomes an empty string, which fails the prefix check and leads to the
        // refusal toast.
        val code = data?.getStringExtra(SCAN_RESULT)?.trim() ?: ""
        val storeId = if (code.startsWith(Constants.SHARE_STORE_URL)) {
            // Example: the prefix followed by 123 gives 123. A tail of 12a, or no tail at all,
            // gives null.
            code.substring(Constants.SHARE_STORE_URL.length).toLongOrNull()
        } else null
        if (storeId != null) {
            startFragment(StoreHomeFgt.newInstance(storeId))
        } else {
            ToastUtils.showShort("不是本应用的店铺二维码")
        }
    }
}
