/*
 * Robolectric tests that drive the discovery tab and an article's detail screen through
 * TestHelper, which starts activities, waits on conditions, reads texts, toasts and started
 * intents, and holds the stub server's db. discoveryTab goes from the tab to its first list, pulls
 * it and pages it, and opens an article before and after login. It then empties a group in the db
 * to reach the empty layout. articleDetailReplyAndPicture logs in first, then replies to a comment
 * and opens that comment's picture.
 */
package com.bradano.bubugao.huawei.components.discovery

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import com.bradano.bubugao.huawei.imagebrowser.ImageBrowserAcitvity
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import kotlinx.android.synthetic.main.activity_artical_detail.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscoveryTest {
    /**
     * JUnit reads rules only from public members, so the annotation goes on the Kotlin property's
     * getter; JUnit builds a new test instance, and so a new TestHelper, for each test.
     */
    @get:Rule val app = TestHelper()

    @Test fun discoveryTab() {
        val main = app.start(MainActivity::class.java)
        main.findViewById<View>(R.id.rb_discovery).performClick()
        val disc = main.supportFragmentManager.fragments.first { it is DiscoveryFragment }
        // The tab strip is read only after the child fragments exist.
        app.waitFor { disc.childFragmentManager.fragments.isNotEmpty() }
        assertEquals(listOf("推荐", "育儿", "读书"), app.texts(disc.view!!.findViewById(R.id.tabLayout)))
        val list = disc.childFragmentManager.fragments[0] as DiscoveryListFragment
        val rv = list.view!!.findViewById<RecyclerView>(R.id.rv)
        app.waitFor { rv.childCount > 0 }
        assertEquals(listOf("如何培养孩子的阅读习惯", "王老师"), app.texts(rv.getChildAt(0)).take(2))
        val pull = rv.parent as PullToRefreshLayout
        // Sends one touch event per y at x 50: the first is ACTION_DOWN, the last ACTION_UP and
        // any between ACTION_MOVE. So drag(300f, 100f) is a down at 300 and an up at 100, an
        // upward swipe of 200 with no moves.
        fun drag(vararg ys: Float) = ys.forEachIndexed { i, y -> pull.dispatchTouchEvent(MotionEvent.obtain(0, 0,
            if (i == 0) MotionEvent.ACTION_DOWN else if (i == ys.lastIndex) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE, 50f, y, 0)) }
        drag(100f, 130f, 160f, 160f)  // a short pull down: its spinner comes to the front
        rv.scrollToPosition(3)
        app.settle(100)
        // From position 3 the list can still scroll down, so the next swipe is not made at its
        // end.
        assertTrue(rv.canScrollVertically(1))
        drag(300f, 100f)  // in the middle of the list: no next page
        app.settle()
        // Still ten items: a swipe made away from the end loads no further page.
        assertEquals(10, rv.adapter!!.itemCount)
        rv.scrollToPosition(9)
        app.settle(100)
        app.failedLoadMore(pull)  // its spinner stops, so the next drag loads
        drag(300f, 100f)  // at its end: the next page
        // The next page adds two items, taking the count from 10 to 12, and the toast says there
        // is no more data.
        assertTrue(app.waitFor { rv.adapter!!.itemCount == 12 })
        assertEquals("没有更多数据了", app.toast())
        rv.scrollToPosition(0)
        app.settle(100)
        rv.getChildAt(0).performClick()
        // Before login an article tap opens LoginActivity; after app.login() the same tap opens
        // the article with seq "1".
        assertTrue(app.next(main)!!.component!!.className.endsWith("LoginActivity"))
        app.login()
        rv.getChildAt(0).performClick()
        assertEquals("1", app.next(main)!!.getStringExtra("artical_seq"))

        // Deleting every article whose grp is "1" and then refreshing makes the list come back
        // empty, which must show layout_no_layout.
        app.db.rows("articles").filter { it.get("grp").asString == "1" }.forEach { app.db.remove("articles", it) }
        list.refresh()
        assertTrue(app.waitFor { list.view!!.findViewById<View>(R.id.layout_no_layout).visibility == View.VISIBLE })
    }

    @Test fun articleDetailReplyAndPicture() {
        app.login()
        // The detail screen is started directly, with the same artical_seq extra the list sends.
        val a = app.start(ArticalDetailActivity::class.java, Intent(app.context, ArticalDetailActivity::class.java).putExtra("artical_seq", "1"))
        app.waitFor { a.rv_artical_comment.childCount == 2 }
        assertEquals(listOf("如何培养孩子的阅读习惯", "评论（2）"), listOf(a.tv_artical_title.text, a.tv_comment_num.text).map { it.toString() })
        a.rv_artical_comment.getChildAt(0).findViewById<View>(R.id.tv_reply).performClick()
        // Tapping reply on the first comment shows the reply bar, and its hint names that
        // comment's author.
        assertEquals(View.VISIBLE to "回复 阿高：", a.ll_reply.visibility to a.et_reply.hint.toString())
        a.tv_send.performClick()
        // An empty reply is refused with a toast before anything is sent.
        assertEquals("请输入回复内容", app.toast())
        a.et_reply.setText("谢谢分享")
        a.tv_send.performClick()
        assertTrue(app.waitFor { app.showsText(a, "小步：谢谢分享") })
        // A sent reply shows as the user's nick followed by the text, toasts success and hides the
        // bar again.
        assertEquals("回复成功" to View.GONE, app.toast() to a.ll_reply.visibility)
        // Taps the first picture of the first comment and starts the browser from the intent that
        // tap sent; "1/1" means one picture, with the first one shown.
        a.rv_artical_comment.getChildAt(0).findViewById<RecyclerView>(R.id.rv_comment_photo).getChildAt(0).findViewById<View>(R.id.riv_image).performClick()
        val browser = app.start(ImageBrowserAcitvity::class.java, app.next(a))
        assertTrue(app.showsText(browser, "1/1"))
    }
}
