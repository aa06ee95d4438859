/*
 * Holds the data needed to start paying one order; which field is filled depends on payType.
 */
package com.bratatro.yue.data.model

import com.tencent.mm.opensdk.modelpay.PayReq

/**
 * alipayStr for Alipay (payType 1), weChatResponseVO for WeChat (payType 2).
 */
class PayInfo {
    var orderId: Long = 0
    var payType: Int = 0
    var alipayStr: String? = null
    var weChatResponseVO: PayReq? = null
}
