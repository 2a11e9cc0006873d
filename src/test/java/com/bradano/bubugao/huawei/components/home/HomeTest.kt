/*
 * Robolectric test of the home tab against the stub server. It counts the menu, theme and section
 * lists and checks which activity and extra each tap opens. It also checks that rebinding the
 * sections adds no grid dividers, and how the header buttons behave before and after login. The
 * getIndexData route is wrapped before MainActivity starts, so the first load already gets the
 * changed ads.
 */
package com.bradano.bubugao.huawei.components.home

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val app = TestHelper()

    @Test fun homeTab() {
        // the banner's ads link a special with a further parameter
        val index = app.server.routes["getIndexData"]!!
        // The stored handler is kept and its result edited: every ad in the first data item's
        // ad.subDict gets the same adLink. The banner tap below still expects specialId 3 from
        // that link.
        app.server.route("getIndexData") { req -> (index(req) as JsonObject).apply {
            getAsJsonArray("data")[0].asJsonObject["ad"].asJsonObject["subDict"].asJsonArray.forEach { it.asJsonObject.addProperty("adLink", "specialId=3&from=ad") }
        } }
        val main = app.start(MainActivity::class.java)
        // Clicks v, then takes main's next started intent and returns its class name after the
        // last dot, together with its extras; ".home.ShopCarActivity" becomes "ShopCarActivity".
        fun opens(v: View) = app.next(main.apply { v.performClick() })!!.let { it.component!!.shortClassName.substringAfterLast('.') to it.extras }
        // More than one section child means rows past the banner row are bound, and the theme
        // pager must have a page too.
        app.waitFor { main.findViewById<RecyclerView>(R.id.rv_home).childCount > 1 && main.findViewById<ViewPager>(R.id.vp_theme).childCount > 0 }
        val menu = main.findViewById<ViewPager>(R.id.vp_menu).getChildAt(0) as RecyclerView
        val theme = main.findViewById<ViewPager>(R.id.vp_theme).getChildAt(0) as RecyclerView
        val sections = main.findViewById<RecyclerView>(R.id.rv_home)
        assertEquals(listOf("图书", "视频课程", "音频课程", "童书绘本"), app.texts(menu).take(4))
        assertEquals(4, theme.adapter!!.itemCount)
        assertEquals(3, sections.adapter!!.itemCount)
        val (c1, e1) = opens(sections.getChildAt(1).findViewById(R.id.rl_classify_container))
        // The second section's category header opens its category list with specialId 2.
        assertEquals("CategoryContentListActivity" to 2, c1 to e1!!.getInt("specialId"))
        val (c2, e2) = opens(sections.getChildAt(1).findViewById<RecyclerView>(R.id.rv_book).getChildAt(0))
        assertEquals("GoodsDetailsActivity" to "6", c2 to e2!!.getString("goods_id"))
        // The third menu entry carries specialId 3, and the second theme entry carries cat_id 21.
        assertEquals(3, opens(menu.getChildAt(2)).second!!.getInt("specialId"))
        assertEquals(21, opens(theme.getChildAt(1)).second!!.getInt("cat_id"))
        val banner = sections.getChildAt(0).findViewById<ViewGroup>(R.id.banner).getChildAt(0) as ViewGroup
        assertEquals(3, opens(banner.getChildAt(0)).second!!.getInt("specialId"))
        // sections bound again keep one divider in their grids
        sections.adapter!!.notifyDataSetChanged()
        app.settle(100)
        val grids = (0 until sections.childCount).map { sections.getChildAt(it).findViewById<RecyclerView>(R.id.rv_book) }.filter { it.layoutManager is GridLayoutManager }
        // Every visible grid must have exactly one decoration after the rebind. distinct() folds
        // all the counts into one list, so any grid with another count fails the assertion.
        assertEquals(listOf(1), grids.map { it.itemDecorationCount }.distinct())
        assertEquals("SearchCategoryListActivity", opens(main.findViewById(R.id.linear_search)).first)
        assertEquals("QrCodeActivity", opens(main.findViewById(R.id.iv_scan)).first)
        // The cart icon leads to LoginActivity until app.login(), and to ShopCarActivity after it.
        assertEquals("LoginActivity", opens(main.findViewById(R.id.iv_shop_car)).first)
        app.login()
        assertEquals("ShopCarActivity", opens(main.findViewById(R.id.iv_shop_car)).first)
        assertEquals("MyMessageActivity", opens(main.findViewById(R.id.iv_message)).first)
    }
}
