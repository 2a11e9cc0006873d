package com.bradano.bubugao.huawei.components.home

import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.TestHelper
import com.bradano.bubugao.huawei.bean.DataImmadiateBuy
import kotlinx.android.synthetic.main.activity_shop_car.*
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.android.synthetic.main.layout_no_data.*
import kotlinx.android.synthetic.main.layout_title_bar.*
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShopCarTest {
    @get:Rule val app = TestHelper()

    private fun open(): ShopCarActivity {
        app.login()
        val main = app.start(MainActivity::class.java)
        main.iv_shop_car.performClick()
        return app.start(ShopCarActivity::class.java, app.next(main))
    }
    private fun RecyclerView.row(i: Int): View {
        measure(0, 0); layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun ShopCarActivity.tap(i: Int) = listShopCar.row(i).performClick()
    private fun ShopCarActivity.total() = tv_account_money.text.toString()
    private fun cart() = app.db.rows("cart").filter { it["memId"].asString == "1" }.map { it["goodsId"].asString }

    @Test fun settle() {
        val car = open()
        assertEquals("¥0", car.total())
        car.tap(0); assertEquals("¥136", car.total())
        car.linear_select_container.performClick(); assertEquals("¥310", car.total())
        car.tv_account.performClick()
        assertEquals("该《古诗词手账》（已停售）商品已下架", app.toast())
        car.linear_select_container.performClick(); assertEquals("¥0", car.total())
        car.tv_account.performClick()
        assertEquals("至少选择一件商品", app.toast())
        car.tap(1); car.tv_account.performClick()
        app.waitFor { app.next(car)?.also { i ->
            assertEquals("EditBookOrderActivity", i.component!!.shortClassName.substringAfterLast('.'))
            assertEquals("自然拼读英语课", i.getParcelableExtra<DataImmadiateBuy>("parcelable_datas").goodsInfo.single().goodsName)
        } != null }
        assertEquals(listOf("1", "5"), cart())
    }

    @Test fun deleteUntilEmpty() {
        val car = open()
        car.tv_title_right.performClick()
        assertEquals("完成" to View.VISIBLE, car.tv_title_right.text to car.tv_delete.visibility)
        car.tap(0); car.tv_delete.performClick()
        app.waitFor { cart() == listOf("7", "5") && car.listShopCar.adapter!!.itemCount == 2 }
        assertEquals("删除成功", app.toast())
        car.linear_select_container.performClick(); car.tv_delete.performClick()
        app.waitFor { car.layout_no_layout.visibility == View.VISIBLE }
        assertEquals(emptyList<String>() to View.GONE, cart() to car.tv_title_right.visibility)
    }

    @Test fun totalRounding() {
        app.db.find("goods", "goodsId", "7")!!.addProperty("actPrice", "0.125")
        app.db.find("goods", "goodsId", "1")!!.addProperty("actPrice", "12.45")
        val car = open()
        car.tap(1); assertEquals("¥0.13", car.total())
        car.tap(1); car.tap(0); assertEquals("¥24.9", car.total())
    }
}
