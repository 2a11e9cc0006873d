package com.bradano.bubugao.huawei.components.category

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import com.bradano.bubugao.huawei.bean.DataGoodsDetails
import com.bradano.bubugao.huawei.bean.DataImmadiateBuy
import com.bradano.bubugao.huawei.components.home.ShopCarActivity
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_goods_details.*
import kotlinx.android.synthetic.main.fragment_comment_activitys.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoodsDetailsTest {
    @get:Rule val app = TestHelper()

    private fun start(cls: Class<out android.app.Activity>, id: String) = app.start(cls, Intent(app.context, cls).putExtra("goods_id", id))
    private fun GoodsDetailsActivity.tap(v: View) = app.next(apply { v.performClick() })!!

    @Test fun goodsDetails() {
        val d = start(GoodsDetailsActivity::class.java, "6") as GoodsDetailsActivity
        assertTrue(listOf("小学数学思维训练营", "¥199.00", "查看评论(14)", "名师", "认识数字", "买来送人").all { app.showsText(d, it) })
        assertEquals("6", d.tap(d.tv_comment_num).getStringExtra("goods_id"))
        assertEquals("LoginActivity", d.tap(d.tv_buy_now).component!!.shortClassName.substringAfterLast('.'))
        app.login()
        d.tv_add_shop_car.performClick()
        app.waitFor { d.tv_shop_car_num.text == "4" }
        assertEquals("已加入购物车", app.toast())
        assertEquals("1", app.db.rows("cart").single { it["goodsId"].asString == "6" }["amt"].asString)
        val gift = Gson().fromJson(d.tap(d.tv_send_gift).getStringExtra("extra-data"), DataGoodsDetails::class.java)
        assertEquals("小学数学思维训练营", gift.goodsName)
        d.tv_buy_now.performClick()
        app.waitFor { app.next(d)?.also { i -> assertEquals(app.db.rows("orders").last()["bookingNo"].asString,
            i.getParcelableExtra<DataImmadiateBuy>("parcelable_datas").bookingNo) } != null }.let { assertTrue(it) }
        app.db.remove("cart", app.db.find("cart", "goodsId", "1")!!)
        app.start(ShopCarActivity::class.java, d.tap(d.fl_shop_car))
        assertEquals("3", d.tv_shop_car_num.text)
    }

    @Test fun comments() {
        val c = start(GoodsCommentActivity::class.java, "6") as GoodsCommentActivity
        fun rows() = c.listComment.adapter!!.itemCount
        assertEquals("(14)" to 10, c.tv_all_evaluate_num.text to rows())
        c.loadMore(); app.waitFor { rows() == 14 }
        assertEquals("没有更多数据了", app.toast())
        c.tv_icon_comment.performClick(); app.waitFor { rows() == 9 }
        assertEquals("(14)" to 9, c.tv_all_evaluate_num.text to rows())
        c.tv_no_icon_comment.performClick(); app.waitFor { rows() == 5 }
        assertEquals(5, rows())
        val none = start(GoodsCommentActivity::class.java, "2") as GoodsCommentActivity
        assertEquals("(0)" to View.VISIBLE, none.tv_all_evaluate_num.text to none.layout_no_layout.visibility)
    }
}
