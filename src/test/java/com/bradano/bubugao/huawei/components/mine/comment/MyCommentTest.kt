/*
 * Opens the comment screen from the mine tab and walks its three tabs: goods comments, article
 * comments and replies. It follows the linked goods and article cards and opens the image browser
 * from a comment picture. It pages past the goods list's end and checks that a withdrawn article's
 * card starts nothing. The tab helper waits on fragments and rows, because pages and stub server
 * replies arrive asynchronously.
 */
package com.bradano.bubugao.huawei.components.mine.comment

import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import com.bradano.bubugao.huawei.imagebrowser.ImageBrowserAcitvity
import kotlinx.android.synthetic.main.activity_vp_with_tab.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyCommentTest {
    @get:Rule val app = TestHelper()

    @Test fun threeTabsAndLinks() {
        app.login()
        app.db.find("goods", "goodsId", "11")!!.addProperty("activeStatus", "N")
        val main = app.start(MainActivity::class.java)
        main.findViewById<View>(R.id.rb_mine).performClick()
        main.findViewById<View>(R.id.tv_comment).performClick()
        val c = app.start(MyCommentActivity::class.java, app.next(main))
        assertEquals(listOf("商品评论", "文章评论", "收到回复"), app.texts(c.tabLayout))
        // Switches the page and then waits for all three fragments. It indexes them by their
        // position in the fragment manager, so it assumes they sit there in tab order. It then
        // waits until that page's list has rows.
        fun tab(i: Int): RecyclerView {
            c.viewPager.currentItem = i
            app.waitFor { c.supportFragmentManager.fragments.size == 3 }
            return c.supportFragmentManager.fragments[i].view!!.findViewById<RecyclerView>(R.id.rv).also { rv -> app.waitFor { rv.childCount > 0 } }
        }
        // Gets the first child of a row's nested listOrderInfo list, which is the card linked to
        // the comment.
        fun linked(row: View) = row.findViewById<RecyclerView>(R.id.listOrderInfo).getChildAt(0)

        val goods = tab(0)
        // Only the first three texts are compared: the name, the time and the comment body.
        assertEquals(listOf("小步", "2024-05-29 20:00:00", "印刷清晰，孩子很喜欢。"), app.texts(goods.getChildAt(0)).take(3))
        linked(goods.getChildAt(0)).performClick()
        assertEquals("1", app.next(c)!!.getStringExtra("goods_id"))
        assertTrue(app.texts(linked(goods.getChildAt(1))).contains("暂无该商品信息"))
        // Taps the second picture in the first comment's image list. The browser's counter then
        // reads 2/2, the index plus one over the total.
        goods.getChildAt(0).findViewById<RecyclerView>(R.id.rv).getChildAt(1).findViewById<View>(R.id.riv_image).performClick()
        val browser = app.start(ImageBrowserAcitvity::class.java, app.next(c))
        assertTrue(app.showsText(browser, "2/2"))
        goods.scrollToPosition(goods.adapter!!.itemCount - 1)
        app.settle(100)
        // The pull-to-load layout is the list's parent view.
        val pull = goods.parent as View
        app.failedLoadMore(pull)  // its spinner stops, so the next drag loads
        app.dragUp(pull)
        assertTrue(app.waitFor { app.toast() == "没有更多数据了" })

        val articles = tab(1)
        linked(articles.getChildAt(0)).performClick()
        assertEquals("1", app.next(c)!!.getStringExtra("artical_seq"))
        articles.scrollToPosition(3)
        app.settle(100)
        val withdrawn = linked(articles.getChildAt(articles.childCount - 1))
        assertTrue(app.texts(withdrawn).contains("文章已下架"))
        // Drains every queued started intent, so the null check below can only see what the
        // withdrawn card's click starts.
        while (app.next(c) != null) Unit
        withdrawn.performClick()
        assertEquals(null, app.next(c))

        val replies = tab(2)
        assertEquals(4, replies.adapter!!.itemCount)
        // The row's third text is the reply body.
        assertEquals("很有用，已经开始每天陪孩子读书了。", app.texts(replies.getChildAt(1))[2])
    }
}
