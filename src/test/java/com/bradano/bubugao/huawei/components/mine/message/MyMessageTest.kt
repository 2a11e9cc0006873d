/*
 * Opens the message list from the mine tab and checks reading, swipe deletion, paging and edit
 * mode against the stub database. open() logs in and waits for the first rows. row() scrolls
 * before reading a holder, because RecyclerView only binds holders for laid-out positions.
 * Database checks filter by memId 1, the user that app.login signs in.
 */
package com.bradano.bubugao.huawei.components.mine.message

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.TextView
import com.bradano.bubugao.huawei.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.str

@RunWith(RobolectricTestRunner::class)
class MyMessageTest {
    @get:Rule val app = TestHelper()
    private fun msg(seq: String) = app.db.find("messages", "seq", seq)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    private fun rv(a: Activity) = a.findViewById<RecyclerView>(R.id.rv)

    private fun open(): MyMessageActivity {
        app.login()
        val main = app.start(MainActivity::class.java)
        main.tap(R.id.rb_mine)
        main.tap(R.id.ll_message)
        // Waits for rows so every test starts with the first page bound.
        return app.opened(main, MyMessageActivity::class.java).also { a -> app.waitFor { rv(a).childCount > 0 } }
    }

    private fun row(a: Activity, i: Int): View {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out. The
        // scroll and the settle bind position i first.
        rv(a).scrollToPosition(i); app.settle(50)
        return rv(a).findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test fun readAndSwipeDelete() {
        val a = open()
        assertEquals(10, rv(a).adapter!!.itemCount)
        assertEquals("支付成功", row(a, 0).findViewById<TextView>(R.id.tv_message_title).text.toString())
        assertEquals(View.VISIBLE, row(a, 0).findViewById<View>(R.id.view_read).visibility)
        row(a, 0).tap(R.id.item_container)
        assertTrue(app.showsText(app.start(MyMessageDetailsActivity::class.java, app.next(a)), "您的订单BN202405070001已支付成功。"))
        // Opening the detail marks message 1 read in the stub database. The unread dot on its row
        // then hides.
        assertTrue(app.waitFor { msg("1")!!.str("readFlag") == "Y" && row(a, 0).findViewById<View>(R.id.view_read).visibility == View.GONE })

        // Deleting row 1 removes message seq 2, which leaves 9 of the first page's 10 rows.
        row(a, 1).tap(R.id.btnDelete)
        assertTrue(app.waitFor { msg("2") == null && rv(a).adapter!!.itemCount == 9 })
        assertEquals("删除成功", app.toast())
    }

    @Test fun editAndPaging() {
        val a = open()
        rv(a).scrollToPosition(9)  // the list's end
        app.settle(100)
        app.failedLoadMore(a.findViewById(R.id.pullLayout))  // its spinner stops, so the next drag loads
        app.dragUp(a.findViewById(R.id.pullLayout))
        // Paging adds 3 rows to the first 10, which makes 13, and then the server reports that no
        // more pages exist.
        assertTrue(app.waitFor { rv(a).adapter!!.itemCount == 13 })
        assertEquals("没有更多数据了", app.toast())

        // The edit label is kept so that the same view can be tapped again further down.
        val edit = a.findViewById<View>(R.id.tool_bar).withText("编辑")!!
        edit.performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_edit).visibility)
        a.tap(R.id.tv_delete)
        assertEquals("请先选择消息", app.toast())
        a.tap(R.id.cb_course_check_all)
        a.tap(R.id.tv_all_read)
        // With select-all on, marking all as read clears every unread message of member 1,
        // including rows not on screen.
        assertTrue(app.waitFor { app.db.rows("messages").none { it.str("memId") == "1" && it.str("readFlag") == "N" } })

        edit.performClick()
        row(a, 0).tap(R.id.iv_choose)
        a.tap(R.id.tv_delete)
        // After the delete the list shows 10 rows, a full first page, although 13 were loaded. So
        // the list reloads from page one.
        assertTrue(app.waitFor { msg("1") == null && rv(a).adapter!!.itemCount == 10 })
        // 13 messages of member 1 minus the deleted one leaves 12 in the database.
        assertEquals(12, app.db.rows("messages").count { it.str("memId") == "1" })
    }

    /**
     * Returns the first TextView in depth-first order whose text matches, or null when none does.
     */
    private fun View.withText(t: String): View? = when {
        this is TextView && text.toString() == t -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(t) }
        else -> null
    }
}
