/*
 * Drives the collection screen from the mine tab of the main activity and checks its two lists,
 * goods and articles. Each list sits in its own fragment as a RecyclerView with id rv. The test
 * opens rows, turns edit mode on and off from the toolbar, and works select-all against single
 * selection. It then deletes one goods row and checks the stub database lost it. Before each
 * assertion, app.settle and app.waitFor let posted UI work and stub server replies land.
 */
package com.bradano.bubugao.huawei.components.mine.collection

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import kotlinx.android.synthetic.main.activity_vp_with_tab.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollectionTest {
    @get:Rule val app = TestHelper()

    /**
     * Searches the view tree depth first and clicks the first TextView whose text equals t. any
     * stops at the first match, and the result tells whether a click happened.
     */
    private fun View.tap(t: String): Boolean = if (this is TextView && text == t) performClick() else
        this is ViewGroup && (0 until childCount).any { getChildAt(it).tap(t) }

    @Test fun editSelectDelete() {
        app.login()
        val main = app.start(MainActivity::class.java)
        main.findViewById<View>(R.id.rb_mine).performClick()
        main.findViewById<View>(R.id.tv_collection_num).performClick()
        val c = app.start(CollectionActivity::class.java, app.next(main))
        // The destructuring relies on fragment order: the first fragment with an rv is goods and
        // the second is articles. mapNotNull drops fragments that have no view yet.
        val (goods, articles) = c.supportFragmentManager.fragments.mapNotNull { it.view?.findViewById<RecyclerView>(R.id.rv) }
        app.waitFor { goods.childCount == 4 && articles.childCount == 3 }
        assertEquals(listOf("小学数学思维训练营", "已下架"), (0..1).map { app.texts(goods.getChildAt(it))[0] })
        goods.getChildAt(0).performClick()
        assertEquals("6", app.next(c)!!.getStringExtra("goods_id"))
        // Reads each bound goods row's checkbox, in row order.
        fun checks() = (0 until goods.childCount).map { goods.getChildAt(it).findViewById<CheckBox>(R.id.cb_product_collection).isChecked }

        c.toolBar.tap("编辑")
        app.settle(100)
        assertEquals(View.VISIBLE, goods.getChildAt(0).findViewById<View>(R.id.cb_product_collection).visibility)
        c.tv_delete.performClick()
        assertEquals("请先选择要删除的收藏", app.toast())
        c.cb_check_all.performClick()
        app.settle(100)
        goods.getChildAt(0).performClick()
        // Select-all checks all four rows, then tapping row 0 unchecks it. That drops select-all
        // to false while rows 1 to 3 stay checked; tapping row 0 again restores it.
        assertEquals(false to listOf(false, true, true, true), c.cb_check_all.isChecked to checks())
        goods.getChildAt(0).performClick()
        assertTrue(c.cb_check_all.isChecked)
        // Clearing select-all unchecks every row, so tapping row 2 leaves one selection, and the
        // delete removes the collection with seq 2.
        c.cb_check_all.performClick()
        app.settle(100)
        goods.getChildAt(2).performClick()
        c.tv_delete.performClick()
        assertTrue(app.waitFor { goods.adapter!!.itemCount == 3 })
        assertEquals("删除成功" to null, app.toast() to app.db.find("collections", "seq", "2"))
        // After a delete the edit bar closes and the toolbar shows the edit label again.
        assertTrue(c.layout_edit_bar.visibility == View.GONE && app.texts(c.toolBar).contains("编辑"))
        c.toolBar.tap("编辑")
        c.toolBar.tap("完成")
        assertEquals(View.GONE, c.layout_edit_bar.visibility)
        c.viewPager.currentItem = 1
        app.settle(100)
        articles.getChildAt(0).performClick()
        assertEquals("25", app.next(c)!!.getStringExtra("artical_seq"))
    }
}
