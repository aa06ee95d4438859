/*
 * An Activity that WeChat opens with a payment result. The SDK handle parses the intent and calls
 * onResp, which posts pay results as a sticky WeiXinPayEvent and closes the screen.
 */
package com.bratatro.yue.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bratatro.yue.eventbus.WeiXinPayEvent
import com.bratatro.yue.utilitie.Constants
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * 微信支付结果的回调页：把微信返回的结果（0 成功，-1 失败，-2 取消）作为粘性 WeiXinPayEvent 发出，
 * 由下单页 OrderDetailFgt 处理
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private val api: IWXAPI by lazy { WXAPIFactory.createWXAPI(this, Constants.WX_APPID) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent returns false for an intent the SDK cannot read; the screen then closes
        // without posting anything.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that getIntent matches the intent being handled.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Sticky, so a subscriber that registers after this screen has finished still receives
            // the last result.
            EventBus.getDefault().postSticky(WeiXinPayEvent(resp.errCode))
        }
        finish()
    }
}
