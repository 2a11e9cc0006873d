package com.bradano.bubugao.huawei.components.mine.message

import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.str

@RunWith(RobolectricTestRunner::class)
class MyMessageTest {
    @get:Rule val app = TestHelper()
    private fun msg(seq: String) = app.db.find("messages", "seq", seq)

    private fun open(): MyMessageActivity {
        app.login()
        val main = app.start(MainActivity::class.java)
        main.findViewById<View>(R.id.rb_mine).performClick()
        main.findViewById<View>(R.id.ll_message).performClick()
        var intent: android.content.Intent? = null
        app.waitFor { generateSequence { app.next(main) }.firstOrNull { it.component?.className == MyMessageActivity::class.java.name }?.also { intent = it } != null }
        return app.start(MyMessageActivity::class.java, intent).also { a -> app.waitFor { rv(a).childCount > 0 } }
    }

    private fun rv(a: MyMessageActivity) = a.findViewById<RecyclerView>(R.id.rv)
    private fun row(a: MyMessageActivity, i: Int) = rv(a).findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    @Test fun readAndSwipeDelete() {
        val a = open()
        assertEquals(10, rv(a).adapter!!.itemCount)
        assertEquals("支付成功", row(a, 0).findViewById<TextView>(R.id.tv_message_title).text.toString())
        assertEquals(View.VISIBLE, row(a, 0).findViewById<View>(R.id.view_read).visibility)
        row(a, 0).tap(R.id.item_container)
        val details = app.next(a)!!
        assertEquals("您的订单BN202405070001已支付成功。", details.getStringExtra("content"))
        assertTrue(app.waitFor { msg("1")!!.str("readFlag") == "Y" && row(a, 0).findViewById<View>(R.id.view_read).visibility == View.GONE })

        row(a, 1).tap(R.id.btnDelete)
        assertTrue(app.waitFor { msg("2") == null && rv(a).adapter!!.itemCount == 9 })
        assertEquals("删除成功", app.toast())
    }

    @Test fun editAndPaging() {
        val a = open()
        a.findViewById<View>(R.id.pullLayout).run {
            listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 250f, MotionEvent.ACTION_UP to 100f).forEach { (action, y) ->
                dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
            }
        }
        assertTrue(app.waitFor { rv(a).adapter!!.itemCount == 13 })
        assertEquals("没有更多数据了", app.toast())

        val edit = a.findViewById<TextView>(R.id.tool_bar).run { app.texts(this) }
        println("TB $edit")
        val tvEdit = (a.findViewById<View>(R.id.tool_bar) as android.view.ViewGroup).let { tb -> (0 until tb.childCount).map { tb.getChildAt(it) } }
        println("TB2 $tvEdit")
    }
}
