/*
 * Robolectric tests of the cart screen for member 1. They cover totals as rows are picked, the
 * rules for settling, deletes mirrored in the stub db's cart table, and price rounding. open logs
 * in, starts main, taps the cart icon and starts ShopCarActivity from the intent that tap sent.
 */
package com.bradano.bubugao.huawei.components.home

import android.view.View
import com.bradano.bubugao.huawei.*
import com.bradano.bubugao.huawei.bean.DataImmadiateBuy
import kotlinx.android.synthetic.main.activity_shop_car.*
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.android.synthetic.main.layout_no_data.*
import kotlinx.android.synthetic.main.layout_title_bar.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShopCarTest {
    @get:Rule val app = TestHelper()

    private fun open() = app.run { login(); start(MainActivity::class.java) }
        .let { it.iv_shop_car.performClick(); app.start(ShopCarActivity::class.java, app.next(it)) }
    /**
     * Measures the list and lays it out by hand at 1080 by 4000 so that row i has a view holder;
     * without one, findViewHolderForAdapterPosition returns null and !! throws.
     */
    private fun ShopCarActivity.tap(i: Int) =
        listShopCar.run { measure(0, 0); layout(0, 0, 1080, 4000); findViewHolderForAdapterPosition(i)!!.itemView.performClick() }
    /**
     * The goodsId of each of member 1's cart rows, in db order.
     */
    private fun rows() = app.db.rows("cart").filter { it["memId"].asString == "1" }.map { it["goodsId"].asString }

    @Test fun settleAndDelete() {
        val car = open()
        car.tap(0); assertEquals("¥136", car.tv_account_money.text)
        // Select-all adds the other rows, taking the total from ¥136 to ¥310.
        car.linear_select_container.performClick(); assertEquals("¥310", car.tv_account_money.text)
        // Settling with every row picked is refused with a toast naming a discontinued item.
        car.tv_account.performClick(); assertEquals("该《古诗词手账》（已停售）商品已下架", app.toast())
        // Select-all again clears every row, so settling has nothing to send.
        car.linear_select_container.performClick(); car.tv_account.performClick(); assertEquals("至少选择一件商品", app.toast())
        car.tv_title_right.performClick(); car.tap(0); car.tv_delete.performClick()
        // Deleting row 0 must leave goods 7 and 5 in the db and two rows on screen.
        app.waitFor { rows() == listOf("7", "5") && car.listShopCar.adapter!!.itemCount == 2 }
        car.tv_title_right.performClick(); car.tap(0); car.tv_account.performClick()
        // Settling a single row sends a DataImmadiateBuy that holds only that goods.
        assertTrue(app.waitFor { app.next(car)?.getParcelableExtra<DataImmadiateBuy>("parcelable_datas")?.goodsInfo?.single()?.goodsName == "自然拼读英语课" })
        car.tv_title_right.performClick(); car.linear_select_container.performClick(); car.tv_delete.performClick()
        app.waitFor { car.layout_no_layout.visibility == View.VISIBLE }
        // With the cart empty, the title-right button is hidden and no rows remain in the db.
        assertEquals(emptyList<String>() to View.GONE, rows() to car.tv_title_right.visibility)
    }

    @Test fun totalRounding() {
        app.db.find("goods", "goodsId", "7")!!.addProperty("actPrice", "0.125")
        app.db.find("goods", "goodsId", "1")!!.addProperty("actPrice", "12.45")
        val car = open()
        // 0.125 alone shows as ¥0.13, so half a cent rounds up.
        car.tap(1); assertEquals("¥0.13", car.tv_account_money.text)
        // Tapping row 1 again unselects it. Row 0 alone is expected at ¥24.9, which is twice
        // 12.45, shown with no trailing zero.
        car.tap(1); car.tap(0); assertEquals("¥24.9", car.tv_account_money.text)
    }
}
