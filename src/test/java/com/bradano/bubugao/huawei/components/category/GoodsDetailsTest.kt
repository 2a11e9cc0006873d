/*
 * Exercises GoodsDetailsActivity and GoodsCommentActivity against the StubServer. goodsDetails
 * runs in a fixed order. It first checks that taps made while logged out lead to LoginActivity. It
 * then logs in and checks the cart, gift and buy-now steps against the db rows, and each step
 * depends on the cart and order state the previous one left. comments pages through the list and
 * switches filters, checking the row count and the total text together.
 */
package com.bradano.bubugao.huawei.components.category

import android.app.Activity
import android.content.Intent
import android.view.View
import com.bradano.bubugao.huawei.TestHelper
import com.bradano.bubugao.huawei.bean.DataImmadiateBuy
import com.bradano.bubugao.huawei.components.home.ShopCarActivity
import kotlinx.android.synthetic.main.activity_goods_details.*
import kotlinx.android.synthetic.main.fragment_comment_activitys.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoodsDetailsTest {
    @get:Rule val app = TestHelper()

    /**
     * Starts T with goods_id set; TestHelper.start also settles its first requests.
     */
    private inline fun <reified T : Activity> start(id: String) = app.start(T::class.java, Intent(app.context, T::class.java).putExtra("goods_id", id))
    /**
     * Clicks v and pops the intent that click started; the !! fails if nothing was started.
     */
    private fun GoodsDetailsActivity.tap(v: View) = app.next(apply { v.performClick() })!!

    @Test fun goodsDetails() {
        val d = start<GoodsDetailsActivity>("6")
        assertTrue(app.waitFor { listOf("小学数学思维训练营", "¥199.00", "查看评论(14)", "名师", "认识数字", "买来送人").all { app.showsText(d, it) } })
        assertEquals("6", d.tap(d.tv_comment_num).getStringExtra("goods_id"))
        // Not logged in yet, so buy now leads to the login screen instead of an order.
        assertEquals("LoginActivity", d.tap(d.tv_buy_now).component!!.shortClassName.substringAfterLast('.'))
        app.login()
        d.tv_add_shop_car.performClick()
        // After the add the badge reads 4, and the db holds one row for goods 6 with an amount of
        // 1.
        assertTrue(app.waitFor { d.tv_shop_car_num.text == "4" })
        assertEquals("已加入购物车", app.toast())
        assertEquals("1", app.db.rows("cart").single { it["goodsId"].asString == "6" }["amt"].asString)
        assertTrue("\"goodsName\":\"小学数学思维训练营\"" in d.tap(d.tv_send_gift).getStringExtra("extra-data")!!)
        var buy: Intent? = null
        d.tv_buy_now.performClick()
        // The wait keeps whatever next() returns, since reading an intent removes it from the
        // queue.
        app.waitFor { app.next(d).also { buy = it } != null }
        assertEquals(app.db.rows("orders").last()["bookingNo"].asString, buy!!.getParcelableExtra<DataImmadiateBuy>("parcelable_datas").bookingNo)
        // With another cart row removed on the server, the badge must drop from 4 to 3 after the
        // cart screen has been opened from the details screen.
        app.db.remove("cart", app.db.find("cart", "goodsId", "1")!!)
        app.start(ShopCarActivity::class.java, d.tap(d.fl_shop_car))
        assertTrue(app.waitFor { d.tv_shop_car_num.text == "3" })
    }

    @Test fun comments() {
        val c = start<GoodsCommentActivity>("6")
        // Passes only once the row count and the total text match at the same moment.
        fun shows(rows: Int, total: String) = app.waitFor { c.listComment.adapter!!.itemCount == rows && c.tv_all_evaluate_num.text == total }
        assertTrue(shows(10, "(14)"))
        c.loadMore()
        assertTrue(shows(14, "(14)"))
        // 10 + 4 = 14 rows use up all 14 comments, so the end-of-data toast appears.
        assertEquals("没有更多数据了", app.toast())
        c.tv_icon_comment.performClick()
        // The two filters give 9 and 5 rows, which add up to 14, while the total keeps showing all
        // 14.
        assertTrue(shows(9, "(14)"))
        c.tv_no_icon_comment.performClick()
        assertTrue(shows(5, "(14)"))
        val none = start<GoodsCommentActivity>("2")
        // Goods 2 has no comments, so the total reads (0) and the empty layout shows.
        assertTrue(app.waitFor { none.tv_all_evaluate_num.text == "(0)" && none.layout_no_layout.visibility == View.VISIBLE })
    }
}
