/*
 * Drives MainActivity's category tab and CategoryContentListActivity against the StubServer's
 * data. The local helpers look up CategoryFragment's visible child fragment on every call, because
 * choosing another menu entry swaps which child is shown. tap and menu click a row and return what
 * it started. The last check edits every goods row in the db before switching menus, so the
 * request made for the new menu sees no hot goods.
 */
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
import kotlinx.android.synthetic.main.activity_category_content_list.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryTest {
    @get:Rule val app = TestHelper()

    @Test fun categoryTabAndContentList() {
        val main = app.start(MainActivity::class.java) as FragmentActivity
        main.findViewById<View>(R.id.rb_category).performClick()
        val cat = main.supportFragmentManager.fragments.first { it is CategoryFragment }
        // shown() throws if no child fragment is visible. rv() returns null in that case instead,
        // so it can be polled inside waitFor.
        fun shown() = cat.childFragmentManager.fragments.first { it.isVisible }.view!!
        fun rv(id: Int) = cat.childFragmentManager.fragments.firstOrNull { it.isVisible }?.view?.findViewById<RecyclerView>(id)
        // Clicks the i-th attached row and pops the intent it started; the !! fails if nothing was
        // started.
        fun tap(id: Int, i: Int) = app.next(main.apply { rv(id)!!.getChildAt(i).performClick() })!!
        // The menu ListView is the first child of classify_list. performItemClick at position i
        // fires the item listener the way a tap would.
        fun menu(i: Int) = (cat.view!!.findViewById<ViewGroup>(R.id.classify_list).getChildAt(0) as ListView).run { performItemClick(getChildAt(i), i, 0) }
        // The list must have more than two rows before its first three texts are read.
        app.waitFor { rv(R.id.list)?.childCount ?: 0 > 2 }
        assertEquals(listOf("童书绘本", "学科辅导", "亲子故事"), app.texts(rv(R.id.list)!!).take(3))
        assertEquals(21, tap(R.id.list, 1).getIntExtra("cat_id", -1))
        menu(2); app.waitFor { rv(R.id.listHotGoods)?.childCount ?: 0 > 0 }
        assertTrue(app.texts(shown()).containsAll(listOf("学科辅导", "小学数学", "编程思维", "小学数学思维训练营")))
        assertEquals("6", tap(R.id.listHotGoods, 0).getStringExtra("goods_id"))
        // The nested list inside the first row is used, and its first item starts the content
        // list.
        rv(R.id.list)!!.getChildAt(0).findViewById<RecyclerView>(R.id.lisCategoryContent).getChildAt(0).performClick()
        val goods = app.start(CategoryContentListActivity::class.java, app.next(main))
        assertTrue(app.waitFor { goods.listGoods.childCount == 2 })
        goods.listGoods.getChildAt(0).performClick()
        assertEquals("6", app.next(goods)!!.getStringExtra("goods_id"))
        // a category without hot goods hides the hot block
        app.db.rows("goods").forEach { it.addProperty("hotFlag", "N") }
        menu(3); app.waitFor { "亲子故事" in app.texts(shown()) }
        assertEquals(View.GONE, shown().findViewById<View>(R.id.linear_recommend).visibility)
    }

    @Test fun contentListPagesAndEmpty() {
        val i = Intent(app.context, CategoryContentListActivity::class.java).putExtra("keyword", "")
        val a = app.start(CategoryContentListActivity::class.java, i)
        // The first page holds 10 goods. loadMore adds the remaining 3 for 13 in all, and reaching
        // the end shows the toast.
        assertTrue(app.waitFor { a.listGoods.adapter!!.itemCount == 10 })
        a.loadMore()
        assertTrue(app.waitFor { a.listGoods.adapter!!.itemCount == 13 })
        assertEquals("没有更多数据了", app.toast())
        // putExtra on the reused intent replaces the keyword. A keyword that matches nothing
        // brings up the empty layout.
        val none = app.start(CategoryContentListActivity::class.java, i.putExtra("keyword", "不存在"))
        assertTrue(app.waitFor { none.layout_no_layout.visibility == View.VISIBLE })
    }
}
