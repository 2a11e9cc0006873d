package com.bradano.bubugao.huawei.components.category

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryTest {
    @get:Rule val app = TestHelper()

    private fun list(a: android.app.Activity) = a.findViewById<RecyclerView>(R.id.listGoods)

    @Test fun categoryTabAndContentList() {
        val main = app.start(MainActivity::class.java) as FragmentActivity
        main.findViewById<View>(R.id.rb_category).performClick(); app.settle()
        val cat = main.supportFragmentManager.fragments.first { it is CategoryFragment }
        fun shown() = cat.childFragmentManager.fragments.first { it.isVisible }.view!!
        fun menu(i: Int) { val lv = (cat.view!!.findViewById<ViewGroup>(R.id.classify_list).getChildAt(0) as ListView); lv.performItemClick(lv.getChildAt(i), i, i.toLong()); app.settle() }
        assertEquals(listOf("童书绘本", "学科辅导", "亲子故事"), app.texts(shown().findViewById(R.id.list)).take(3))
        shown().findViewById<RecyclerView>(R.id.list).getChildAt(1).performClick()
        assertEquals(21, app.next(main)!!.getIntExtra("cat_id", -1))
        menu(2)
        assertTrue(app.texts(shown()).containsAll(listOf("学科辅导", "小学数学", "兴趣素养", "编程思维", "小学数学思维训练营")))
        shown().findViewById<RecyclerView>(R.id.listHotGoods).getChildAt(0).performClick()
        assertEquals("6", app.next(main)!!.getStringExtra("goods_id"))
        shown().findViewById<RecyclerView>(R.id.list).getChildAt(0).findViewById<RecyclerView>(R.id.lisCategoryContent).getChildAt(0).performClick()
        val listIntent = app.next(main)!!
        assertEquals(211, listIntent.getIntExtra("cat_id", -1))
        val goods = app.start(CategoryContentListActivity::class.java, listIntent)
        assertEquals(2, list(goods).adapter!!.itemCount)
        list(goods).getChildAt(0).performClick()
        assertEquals("6", app.next(goods)!!.getStringExtra("goods_id"))
        // a category without hot goods hides the hot block
        app.db.rows("goods").forEach { it.addProperty("hotFlag", "N") }
        menu(3)
        assertEquals(View.GONE, shown().findViewById<View>(R.id.linear_recommend).visibility)
        cat.view!!.findViewById<View>(R.id.linear_search_category).performClick()
        assertEquals(SearchCategoryListActivity::class.java.name, app.next(main)!!.component!!.className)
    }

    @Test fun contentListPagesAndEmpty() {
        val i = Intent(app.context, CategoryContentListActivity::class.java).putExtra("cat_id", 0).putExtra("keyword", "").putExtra("catId1", 0).putExtra("specialId", 0)
        val a = app.start(CategoryContentListActivity::class.java, i)
        assertEquals(10, list(a).adapter!!.itemCount)
        a.loadMore(); app.waitFor { list(a).adapter!!.itemCount == 13 }
        assertEquals(13, list(a).adapter!!.itemCount)
        assertEquals("没有更多数据了", app.toast())
        a.refresh(); app.waitFor { list(a).adapter!!.itemCount == 10 }
        assertEquals(10, list(a).adapter!!.itemCount)
        val none = app.start(CategoryContentListActivity::class.java, Intent(i).putExtra("keyword", "不存在"))
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.layout_no_layout).visibility)
        assertTrue(app.showsText(none, "不存在"))
    }
}
