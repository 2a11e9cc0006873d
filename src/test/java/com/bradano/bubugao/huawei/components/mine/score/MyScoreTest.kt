/*
 * Opens the score screen from the mine tab and checks the balance, the spending tab and paging on
 * the first tab. Pages are the fragments' views in fragment manager order, and list(i) reads the
 * rv of page i. After a failed load-more, a drag past the list's end loads the second page.
 */
package com.bradano.bubugao.huawei.components.mine.score

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.bradano.bubugao.huawei.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyScoreTest {
    @get:Rule val app = TestHelper()

    @Test fun scoreTabsAndPaging() {
        app.login()
        val main = app.start(MainActivity::class.java)
        main.findViewById<View>(R.id.rb_mine).performClick()
        main.findViewById<View>(R.id.tv_score_num).performClick()
        val score = app.opened(main, MyScoreActivity::class.java)
        // Views are taken once, so the fragments must already be created when the screen opens.
        val pages = score.supportFragmentManager.fragments.map { it.view!! }
        fun list(tab: Int) = pages[tab].findViewById<RecyclerView>(R.id.rv)
        // Page 2 lists three spending rows, and the balance text reads 82.
        assertTrue(app.waitFor { score.findViewById<TextView>(R.id.tv_score).text.toString() == "82" && list(2).childCount == 3 })
        assertTrue(app.texts(list(2)).containsAll(listOf("积分兑换优惠券", "-50", "-30", "-20")))
        assertEquals(10, list(0).adapter!!.itemCount)
        list(0).scrollToPosition(9)  // the list's end
        app.settle(100)

        app.failedLoadMore(pages[0].findViewById(R.id.pullLayout))  // the next try asks for the same page
        app.dragUp(pages[0].findViewById(R.id.pullLayout))
        // The first page has 10 rows and the second adds 4, which makes 14. The server then
        // reports that no pages remain.
        assertTrue(app.waitFor { list(0).adapter!!.itemCount == 14 })
        assertEquals("没有更多数据了", app.toast())
    }
}
