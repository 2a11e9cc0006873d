package com.bradano.bubugao.huawei.components.category

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import com.bradano.bubugao.huawei.components.order.ChooseCouponActivity
import com.bradano.bubugao.huawei.components.order.PayOrderActivity
import kotlinx.android.synthetic.main.activity_choose_coupon.*
import kotlinx.android.synthetic.main.activity_edit_book_order.*
import kotlinx.android.synthetic.main.activity_goods_details.*
import kotlinx.android.synthetic.main.activity_receive_address.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderConfirmTest {
    @get:Rule val app = TestHelper()

    private fun RecyclerView.tap(i: Int, id: Int) {
        measure(0, 0); layout(0, 0, 1080, 4000)
        findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(id).performClick()
    }
    /** Opens the screen [from] asked a result of, lets [choose] act on it and hands its result back. */
    private fun <T : Activity> pick(from: Activity, cls: Class<T>, choose: T.() -> Unit) {
        val asked = shadowOf(from).nextStartedActivityForResult.intent
        assertEquals(cls.name, asked.component!!.className)
        val picker = app.start(cls, asked).apply(choose)
        shadowOf(from).receiveResult(asked, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test fun confirmOrder() {
        app.login()
        app.db.find("coupons", "seq", "2")!!.addProperty("couConAmt", "76")
        val goods = app.start(GoodsDetailsActivity::class.java, Intent(app.context, GoodsDetailsActivity::class.java).putExtra("goods_id", "1"))
        goods.tv_buy_now.performClick()
        app.waitFor { shadowOf(goods).peekNextStartedActivity() != null }
        val order = app.start(EditBookOrderActivity::class.java, app.next(goods))
        assertTrue(listOf("《好习惯养成绘本》全10册", "X1", "小步", "2张可用", "¥8.00", "¥76.00").all { app.showsText(order, it) })

        order.rl_address_container.performClick()
        pick(order, AddReceiveAddressActivity::class.java) { app.waitFor { listReceive.adapter!!.itemCount == 2 }; listReceive.tap(1, R.id.itemContainer) }
        assertEquals("浙江省杭州市西湖区文三路88号", order.tv_receiver_address.text)
        order.rl_coupon_container.performClick()
        pick(order, ChooseCouponActivity::class.java) {
            list_choose_coupon.tap(0, R.id.item_container)
            assertEquals("您的订单总额不符合条件", app.toast())
            list_choose_coupon.tap(1, R.id.item_container)
        }
        assertEquals("¥71.00", order.tv_total_price.text)

        order.tv_submit_order.performClick()
        app.waitFor { shadowOf(order).peekNextStartedActivity() != null }
        val pay = app.next(order)!!
        val saved = app.db.rows("orders").last()
        assertEquals(PayOrderActivity::class.java.name, pay.component!!.className)
        assertEquals(listOf(saved["paymentSn"].asString, "71.00", null),
            listOf(pay.getStringExtra("paymentSn"), pay.getStringExtra("grandTtl"), pay.getStringExtra("gift.prime.id")))
        assertEquals(listOf("步妈妈", "2", "71.00"), listOf(saved["address"].asJsonObject["cname"].asString, saved["couponSeq"].asString, saved["grandTtl"].asString))
    }
}
