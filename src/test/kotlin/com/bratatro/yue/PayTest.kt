/*
 * Pays a saved order through Alipay and WeChat and checks that the page turns paid only once a
 * paid answer is confirmed with the server. Alipay's result is set through PayTask's test hook.
 * WeChat's answer is sent through the SDK's message channel to WXPayEntryActivity, which is then
 * started from the intent that send produced. Both tests check the server's stored status and
 * payType against the page.
 */
package com.bratatro.yue

import android.os.Bundle
import com.alipay.sdk.app.PayTask
import com.bratatro.yue.module.order.orderdetail.OrderDetailFgt
import com.bratatro.yue.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Paying a saved order through Alipay or WeChat, and confirming the payment with the server. */
class PayTest : AppTest() {

    /**
     * Both the status text and the button that opens the coupon code have to show the paid state.
     */
    private fun OrderDetailFgt.isPaid() = text(R.id.tv_order_status) == "已付款 待就餐" && text(R.id.btn_confirm) == "查看券码"

    /**
     * single() also asserts that only one order was saved.
     */
    private fun onlyOrder() = server.state<Map<Long, com.alibaba.fastjson.JSONObject>>("orders").values.single()

    @Test
    fun alipayAnswersUnpaidSoTheOrderWaitsUntilAPaidAnswerIsConfirmedByTheServer() {
        signedIn()
        val (_, order) = orderPreview(101L to 2, 103L to 1)
        // 6 + 52 at 6.8 = 41.36, with the fee 43.36: below every red packet's threshold
        waitFor("preview") { order.text(R.id.tv_pending_pay) == "43.36" }
        // Alipay is chosen before saving, so saving starts an Alipay payment.
        order.tap(R.id.tv_alipay)
        order.tap(R.id.btn_confirm)
        waitFor("unpaid order") { order.text(R.id.tv_order_status) == "待付款" }
        // While the order is unpaid, the confirm button shows the amount due and pays again.
        assertEquals("43.36", order.text(R.id.btn_confirm))
        assertEquals(0, onlyOrder().getIntValue("status"))

        // Alipay still confirming: the app waits and says so
        PayTask.setNextResultForTest("resultStatus={8000};memo={};result={}")
        order.tap(R.id.btn_confirm)
        waitFor("confirming") { ShadowToast.showedToast("支付结果确认中") }
        assertEquals(0, onlyOrder().getIntValue("status"))

        PayTask.setNextResultForTest("resultStatus={9000};memo={};result={}")
        order.tap(R.id.btn_confirm)
        waitFor("paid order") { order.isPaid() }
        assertEquals("请及时到店就餐（最多可保留30分钟）", order.text(R.id.tv_order_status_tip))
        // The server's payType 1 matches Alipay; WeChat stores 2 below.
        assertEquals(listOf(1, 1), listOf("status", "payType").map { onlyOrder().getIntValue(it) })
        assertFalse(order.requireView().findViewById<android.view.View>(R.id.cl_pay).isShown)
        waitFor("nothing left over the page") { nothingCoversTheScreen() }
    }

    /** WeChat answers the app through its WXPayEntryActivity, over the SDK's own message channel. */
    private fun weChatAnswers(errCode: Int) {
        val bundle = Bundle()
        // The pay response is written into the bundle in the form the SDK reads back.
        PayResp().apply { this.errCode = errCode }.toBundle(bundle)
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            content = "weixin://sendresp"
            this.bundle = bundle
        })
        // The intent the send started is used to build the entry activity, which handles the
        // answer and finishes at once.
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertTrue(entry.isFinishing)
    }

    @Test
    fun weChatIsNotInstalledHereAndItsAnswerDecidesThePayment() {
        signedIn()
        val (_, order) = orderPreview(101L to 2)
        // Two of dish 101 come to 6; the fee of 2 makes 8.0, and no packet applies.
        waitFor("preview") { order.text(R.id.tv_pending_pay) == "8.0" }
        order.tap(R.id.btn_confirm)
        waitFor("unpaid order") { order.text(R.id.tv_order_status) == "待付款" }
        assertTrue(ShadowToast.showedToast("您没有安装微信或当前安装的微信版本不支持"))

        // An error code of -2 is not a paid answer, so the order stays unpaid on the page and the
        // server.
        weChatAnswers(-2)
        waitFor("still unpaid") { order.text(R.id.tv_order_status) == "待付款" }
        assertEquals(0, onlyOrder().getIntValue("status"))

        // An error code of 0 makes the page confirm with the server, which stores payType 2.
        weChatAnswers(0)
        waitFor("paid order") { order.isPaid() }
        assertEquals(listOf(1, 2), listOf("status", "payType").map { onlyOrder().getIntValue(it) })
    }
}
