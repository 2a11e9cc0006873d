/*
 * Drives payment through PayOrderActivity: an unpaid order from the order list, a gift bought from
 * a goods page, a comma-decimal locale and a refused payment notice. HMSAgent.Pay.paid decides
 * whether a pay attempt succeeds, and the stub database records the resulting order or gift
 * status. unpaidOrder() sets the orders field that tab() reads. follow() waits for the next
 * started activity because screens start only after asynchronous replies.
 */
package com.bradano.bubugao.huawei.components.order

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.huawei.*
import com.bradano.bubugao.huawei.components.category.EditBookOrderActivity
import com.bradano.bubugao.huawei.components.category.GoodsDetailsActivity
import com.bradano.bubugao.huawei.components.course.BoughtGiftActivity
import com.bradano.bubugao.huawei.components.mine.order.OrderListActivity
import com.huawei.android.hms.agent.HMSAgent
import kotlinx.android.synthetic.main.activity_bought_gift.*
import kotlinx.android.synthetic.main.activity_edit_book_order.*
import kotlinx.android.synthetic.main.activity_goods_details.*
import kotlinx.android.synthetic.main.activity_pay_order.*
import kotlinx.android.synthetic.main.activity_vp_with_tab.*
import kotlinx.android.synthetic.main.fragment_mine.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.ApiException
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PayTest {
    @get:Rule val app = TestHelper()

    /**
     * Set only by unpaidOrder, so tab() can only be used after it.
     */
    private lateinit var orders: OrderListActivity
    private fun status() = app.db.find("orders", "bookingNo", "BN202405010001")!!["orderStatus"].asString
    /**
     * Lays the page's list out on a 1080 by 8000 box so that its holders exist.
     */
    private fun tab(i: Int) = (orders.viewPager.adapter as FragmentPagerAdapter).getItem(i).view!!
        .findViewById<RecyclerView>(R.id.rv).apply { measure(0, 0); layout(0, 0, 1080, 8000) }
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // Waits until an activity has been started, because starts follow asynchronous replies.
        app.waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return app.start(cls, app.next(from))
    }
    /** After 支付成功 the pay screen moves on 1 s later. */
    private fun paid(pay: PayOrderActivity): Intent {
        app.waitFor { app.toast() == "支付成功" }
        // Idling the main looper for 1 s runs the delayed move, so the next started intent can be
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return app.next(pay)!!
    }
    private fun unpaidOrder(): PayOrderActivity {
        app.login()
        val main = app.start(MainActivity::class.java)
        main.findViewById<View>(R.id.rb_mine).performClick()
        // The first status entry opens the unpaid tab, page 1, which holds the single order
        // 05010001.
        main.ll_order_status.getChildAt(0).performClick()
        orders = app.start(OrderListActivity::class.java, app.next(main))
        app.waitFor { tab(1).adapter!!.itemCount == 1 }
        // The right button of the unpaid row is the pay button.
        tab(1).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_btn_right).performClick()
        return follow(orders, PayOrderActivity::class.java)
    }

    @Test fun payOrder() {
        val pay = unpaidOrder()
        assertTrue(app.showsText(pay, "¥53.00"))
        // Both the wx and the alipay containers are hidden.
        assertEquals(View.GONE to View.GONE, pay.rl_wx_container.visibility to pay.rl_alipay_container.visibility)
        // While paid is unset, paying ends as cancelled. A toast count of 1 after both taps and
        // the settle means the second tap showed no second toast, and the status stays 1.
        pay.tv_pay_order.performClick(); pay.tv_pay_order.performClick()
        app.waitFor { app.toast() == "支付取消" }
        app.settle(1000)
        assertEquals(1 to "1", ShadowToast.shownToastCount() to status())
        HMSAgent.Pay.paid = true
        pay.tv_pay_order.performClick()
        // Success restarts OrderListActivity, and its flags equal FLAG_ACTIVITY_CLEAR_TOP exactly.
        paid(pay).run { assertEquals(OrderListActivity::class.java.name to Intent.FLAG_ACTIVITY_CLEAR_TOP, component!!.className to flags) }
        assertEquals("2", status())
        assertTrue(app.waitFor { app.texts(tab(0)).let { "订单号：BN202405010001" in it && "待付款" !in it } })
    }

    @Test fun payGift() {
        app.login()
        HMSAgent.Pay.paid = true
        val goods = app.start(GoodsDetailsActivity::class.java, Intent(app.context, GoodsDetailsActivity::class.java).putExtra("goods_id", "8"))
        goods.tv_send_gift.performClick()
        // The gift path goes from goods 8 through the gift screen and the order form to payment.
        follow(goods, BoughtGiftActivity::class.java).run { stvSendGift.performClick(); follow(this, EditBookOrderActivity::class.java) }
            .run { tv_submit_order.performClick(); follow(this, PayOrderActivity::class.java) }.run {
                tv_pay_order.performClick()
                assertEquals("SendGiftActivity" to app.db.rows("giftPrimes").last()["giftPrimeId"].asString,
                    paid(this).run { component!!.shortClassName.substringAfterLast('.') to getStringExtra("gift.prime.id") })
            }
        assertEquals("Y", app.db.rows("giftPrimes").last()["status"].asString)
    }

    /** A locale that writes 53,00 still sends the amount as 53.00. */
    @Test fun payInCommaLocale() {
        // The old locale is restored in finally, so later tests in the same JVM keep their locale
        // even when this one fails.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            HMSAgent.Pay.paid = true
            val pay = unpaidOrder()
            pay.tv_pay_order.performClick()
            paid(pay)
            assertEquals("2", status())
        } finally { Locale.setDefault(locale) }
    }

    /** The payer paid, but the shop refused the pay service's notice: PayUtils reports a failure. */
    @Test fun payNotAccepted() {
        // The payment notice route throws error 30007, so the server refuses the notice.
        app.server.route("hwPayNotify") { throw ApiException("30007", "支付金额与订单不符") }
        HMSAgent.Pay.paid = true
        val pay = unpaidOrder()
        pay.tv_pay_order.performClick()
        app.waitFor { app.toast() == "支付失败" }
        // A second toast asks the user to check the order detail, and the order stays unpaid with
        // status 1.
        assertTrue(ShadowToast.showedToast("支付结果获取异常，请到订单详情页面查询订单支付状态"))
        assertEquals("1", status())
    }
}
