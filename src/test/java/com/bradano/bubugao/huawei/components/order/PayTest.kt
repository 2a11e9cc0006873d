package com.bradano.bubugao.huawei.components.order

import android.content.Intent
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import com.bradano.bubugao.huawei.components.category.EditBookOrderActivity
import com.bradano.bubugao.huawei.components.category.GoodsDetailsActivity
import com.bradano.bubugao.huawei.components.course.BoughtGiftActivity
import com.bradano.bubugao.huawei.components.course.SendGiftActivity
import com.bradano.bubugao.huawei.components.mine.order.OrderListActivity
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.PayUtils
import com.huawei.android.hms.agent.HMSAgent
import kotlinx.android.synthetic.main.activity_bought_gift.*
import kotlinx.android.synthetic.main.activity_edit_book_order.*
import kotlinx.android.synthetic.main.activity_goods_details.*
import kotlinx.android.synthetic.main.activity_pay_order.*
import kotlinx.android.synthetic.main.activity_vp_with_tab.*
import kotlinx.android.synthetic.main.fragment_mine.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.ApiException

@RunWith(RobolectricTestRunner::class)
class PayTest {
    @get:Rule val app = TestHelper()
    @After fun unpaid() { HMSAgent.Pay.paid = false }

    private fun status(no: String) = app.db.find("orders", "bookingNo", no)!!["orderStatus"].asString
    private fun OrderListActivity.tab(i: Int) = (viewPager.adapter as FragmentPagerAdapter).getItem(i).view!!.findViewById<RecyclerView>(R.id.rv)
    private fun <T : android.app.Activity> follow(from: android.app.Activity, cls: Class<T>): T {
        app.waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return app.start(cls, app.next(from)!!.also { assertEquals(cls.name, it.component!!.className) })
    }
    private fun unpaidOrder(): PayOrderActivity {
        app.login()
        val main = app.start(MainActivity::class.java)
        main.findViewById<View>(R.id.rb_mine).performClick()
        main.ll_order_status.getChildAt(0).performClick()
        val orders = app.start(OrderListActivity::class.java, app.next(main))
        app.waitFor { orders.tab(1).adapter!!.itemCount == 1 }
        orders.tab(1).apply { measure(0, 0); layout(0, 0, 1080, 4000) }.findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.tv_btn_right).performClick()
        return follow(orders, PayOrderActivity::class.java)
    }

    @Test fun payOrder() {
        val pay = unpaidOrder()
        assertEquals(listOf("选择支付方式", "¥53.00"), listOf("选择支付方式", "¥53.00").filter { app.showsText(pay, it) })
        assertEquals(View.GONE to View.GONE, pay.rl_wx_container.visibility to pay.rl_alipay_container.visibility)
        pay.tv_pay_order.performClick(); pay.tv_pay_order.performClick()
        app.waitFor { app.toast() == "支付取消" }
        app.settle(1000)
        assertEquals(1 to "1", ShadowToast.shownToastCount() to status("BN202405010001"))

        HMSAgent.Pay.paid = true
        pay.tv_pay_order.performClick()
        app.waitFor { app.toast() == "支付成功" }
        assertEquals("2", status("BN202405010001"))
        app.waitFor { shadowOf(pay).peekNextStartedActivity() != null }
        app.next(pay)!!.run { assertEquals(OrderListActivity::class.java.name to Intent.FLAG_ACTIVITY_CLEAR_TOP, component!!.className to flags) }
    }

    @Test fun payGift() {
        app.login()
        HMSAgent.Pay.paid = true
        val goods = app.start(GoodsDetailsActivity::class.java, Intent(app.context, GoodsDetailsActivity::class.java).putExtra("goods_id", "8"))
        goods.tv_send_gift.performClick()
        val gift = follow(goods, BoughtGiftActivity::class.java)
        gift.stvSendGift.performClick()
        val order = follow(gift, EditBookOrderActivity::class.java)
        order.tv_submit_order.performClick()
        val pay = follow(order, PayOrderActivity::class.java)
        pay.tv_pay_order.performClick()
        val giftId = app.db.rows("giftPrimes").last()["giftPrimeId"].asString
        assertEquals(giftId, follow(pay, SendGiftActivity::class.java).intent.getStringExtra("gift.prime.id"))
        assertEquals("Y", app.db.rows("giftPrimes").last()["status"].asString)
    }

    @Test fun payResultCodes() {
        app.server.route("hwPayNotify") { throw ApiException("30007", "支付金额与订单不符") }
        HMSAgent.Pay.paid = true
        val pay = unpaidOrder()
        pay.tv_pay_order.performClick()
        app.waitFor { app.toast() == "支付失败" }
        assertEquals("1", status("BN202405010001"))
        assertTrue(ShadowToast.showedToast("支付结果获取异常，请到订单详情页面查询订单支付状态"))

        var result = ""
        PayUtils.payImmediately(RetrofitUtils.getInstance()!!.create(RetrofitService::class.java), pay, "1", "PS202405010001", "53.00",
            object : PayUtils.PayCallback() {
                override fun success(result: String?) {}
                override fun cancel() { result = "cancel" }
                override fun fail(code: Int) { result = "fail $code" }
            })
        app.waitFor { result != "" }
        assertEquals("cancel", result)
    }
}
