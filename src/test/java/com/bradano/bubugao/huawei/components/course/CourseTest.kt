/*
 * Tests the course side: the course tab's three lists, course details with playable and locked
 * sections, play history, buying a course as a gift and sending it. open() starts an activity with
 * string extras, and details() also waits for its sections. Many checks edit the StubServer's db
 * and then make a screen reload, either by pausing and resuming or by posting an EventBus event.
 * The order of steps within each test therefore matters.
 */
package com.bradano.bubugao.huawei.components.course

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import com.bradano.bubugao.huawei.bean.DataImmadiateBuy
import com.bradano.bubugao.huawei.components.category.GoodsDetailsActivity
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import kotlinx.android.synthetic.main.activity_bought_gift.npCount
import kotlinx.android.synthetic.main.activity_bought_gift.tvTotalPrice
import kotlinx.android.synthetic.main.activity_course_details.*
import kotlinx.android.synthetic.main.activity_send_gift.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class CourseTest {
    @get:Rule val app = TestHelper()

    /**
     * Every extra is a string; TestHelper.start settles once setup is done.
     */
    private fun <T : Activity> open(c: Class<T>, vararg x: Pair<String, String>) =
        app.start(c, Intent(app.context, c).apply { x.forEach { putExtra(it.first, it.second) } })

    /**
     * Waits until at least one section row is attached. The wait's result is not asserted, so an
     * empty list fails only at later checks.
     */
    private fun details(bookingId: String, courseId: String) = open(CourseDetailsActivity::class.java, "bookingId" to bookingId,
        "courseId" to courseId).also { a -> app.waitFor { a.rvSections.childCount > 0 } }

    @Test fun courseTab() {
        app.login()
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = ctl.get()
        main.findViewById<View>(R.id.rb_course).performClick()
        val course = main.supportFragmentManager.fragments.first { it is CourseFragment }
        // Switches the pager to page i, waits for all three child fragments, then returns page i's
        // list once it has rows. Indexing fragments by i relies on their being added in page
        // order.
        fun list(i: Int): RecyclerView {
            course.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = i
            app.waitFor { course.childFragmentManager.fragments.size == 3 }
            return course.childFragmentManager.fragments[i].view!!.findViewById<RecyclerView>(R.id.rv).also { rv -> app.waitFor { rv.childCount > 0 } }
        }
        val bought = list(0)
        assertEquals(listOf("赠", "趣味编程启蒙"), app.texts(bought.getChildAt(0)).take(2))
        bought.getChildAt(2).performClick()
        // Row 2 of the bought list opens details for booking 1 and course 6.
        app.next(main)!!.run { assertEquals("1" to "6", getStringExtra("bookingId") to getStringExtra("courseId")) }
        val expired = list(1)
        assertEquals("国学经典诵读", app.texts(expired.getChildAt(0))[0])
        val gift = list(2).getChildAt(0)
        // The gift row spreads its remaining count over several TextViews, which gives five texts.
        assertEquals(listOf("少儿书法入门", "共 3 份", "剩 ", "2", " 份"), app.texts(gift))
        gift.performClick()
        assertEquals("1", app.next(main)!!.getStringExtra("gift.prime.id"))
        // With residueNum set to 0 on the server, pausing and resuming reloads the list and the
        // row switches to its used-up texts.
        app.db.find("giftPrimes", "giftPrimeId", "1")!!.addProperty("residueNum", "0")
        ctl.pause().resume()
        assertTrue(app.waitFor { app.texts(gift) == listOf("少儿书法入门", "共 3 份", "已", "领", "完") })

        // A later validTo makes booking 4 valid again. The posted event reloads both lists, which
        // moves it from expired to bought: 4 bought, 0 expired.
        app.db.find("myCourses", "bookingId", "4")!!.addProperty("validTo", "2099-01-01")
        EventBusManager.getInstance().post(BusEvent().apply { mTarget = "update_mine_course" })
        assertTrue(app.waitFor { bought.adapter!!.itemCount == 4 && expired.adapter!!.itemCount == 0 })
    }

    @Test fun playAndLockedSections() {
        app.login()
        val a = details("1", "6")
        // The heading counts 6 sections.
        assertEquals("选集（共6节）", a.tvSectionCount.text.toString())
        // Opening the details screen asks for READ_PHONE_STATE.
        assertTrue(shadowOf(a).lastRequestedPermission.requestedPermissions.contains(android.Manifest.permission.READ_PHONE_STATE))
        a.rvSections.getChildAt(1).performClick()
        // Clicking section 1 loads it into the player and shows the video view.
        assertEquals("数的分与合" to View.VISIBLE, a.tvSectionName.text.toString() to a.videoView.visibility)
        // The play is recorded on the server under media id m6-2.
        assertTrue(app.waitFor { app.db.rows("playHistory").any { it.get("mediaId").asString == "m6-2" } })

        // Booking 4 is not yet made valid in this test, so its sections are locked.
        val expired = details("4", "12")
        expired.rvSections.getChildAt(1).performClick()
        // A locked section shows the toast and keeps the video hidden.
        assertEquals("该视频收费，请先购买" to View.GONE, app.toast() to expired.videoView.visibility)
    }

    @Test fun playHistoryContinues() {
        app.login()
        val main = app.start(MainActivity::class.java)
        main.findViewById<View>(R.id.rb_mine).performClick()
        main.findViewById<View>(R.id.tv_play_history).performClick()
        // Row 0's continue button reopens details at the section checked below.
        val h = app.start(PlayHistoryActivity::class.java, app.next(main))
        val rv = h.findViewById<RecyclerView>(R.id.rv)
        app.waitFor { rv.childCount == 2 }
        assertEquals("睡前故事100篇", app.texts(rv.getChildAt(1))[0])
        rv.getChildAt(0).findViewById<View>(R.id.btn_course_continue).performClick()
        val d = app.start(CourseDetailsActivity::class.java, app.next(h))
        assertTrue(app.waitFor { d.tvSectionName.text.toString() == "数的分与合" && d.videoView.visibility == View.VISIBLE })
    }

    /**
     * Searches depth-first for a TextView whose text equals t and clicks the first match. any()
     * stops at that match, and the result is false when nothing matches.
     */
    private fun View.tap(t: String): Boolean = if (this is TextView && text == t) performClick() else
        this is ViewGroup && (0 until childCount).any { getChildAt(it).tap(t) }

    private fun share(s: SendGiftActivity) {
        s.findViewById<View>(R.id.stvSendGift).performClick()
        // Waits until the share dialog is showing with its list filled, then clicks its first
        // item.
        app.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.run { isShowing && listView?.adapter != null } == true }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
    }

    @Test fun buyAsGift() {
        app.login()
        val goods = open(GoodsDetailsActivity::class.java, "goods_id" to "8")
        goods.findViewById<View>(R.id.tv_send_gift).performClick()
        val buy = app.start(BoughtGiftActivity::class.java, app.next(goods))
        // Child 0 lowers the count; since the count is already 1, the minimum toast appears.
        buy.npCount.getChildAt(0).performClick()
        assertEquals("最少购买1份", app.toast())
        // Child 2 raises the count twice, from 1 to 3, and 3 × 99.00 gives the 297.00 total.
        repeat(2) { buy.npCount.getChildAt(2).performClick() }
        assertEquals("297.00", buy.tvTotalPrice.text.toString())
        (buy.npCount.getChildAt(1) as EditText).run { setText("1001"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        assertEquals("最多一次购买1000份" to 3, app.toast() to buy.npCount.value)
        buy.findViewById<View>(R.id.stvSendGift).performClick()
        // peek rather than next, so the intent stays queued for the read below.
        app.waitFor { shadowOf(buy).peekNextStartedActivity() != null }
        // The order carried by the started intent gives the giftPrimeId of the row the server
        // created.
        val order = app.next(buy)!!.extras!!.getParcelable<DataImmadiateBuy>("parcelable_datas")!!
        val prime = app.db.find("giftPrimes", "giftPrimeId", order.giftPrimeId)!!
        // The new gift row is for goods 8, with 3 copies and status N.
        assertEquals(listOf("8", "3", "N"), listOf("goodsId", "giftNum", "status").map { prime.get(it).asString })

        // The guide is a toolbar item, found by its text.
        buy.toolBar.tap("赠礼指南")
        val guide = app.start(GiftInstructionsActivity::class.java, app.next(buy))
        assertTrue(app.showsText(guide, "支付成功后挑选礼物卡片"))
        assertTrue(app.waitFor { guide.findViewById<ViewGroup>(R.id.rvListGuess).childCount > 0 })
    }

    @Test fun giftDetailAndSend() {
        app.login()
        val detail = open(GiftDetailActivity::class.java, "gift.prime.id" to "1")
        app.waitFor { app.showsText(detail, "阿高") }
        // Gift 1 has 3 copies, and 2 of them have not been taken.
        assertTrue(app.texts(detail.window.decorView).containsAll(listOf("x 3", "您有 2 份礼物未被领取")))
        detail.findViewById<View>(R.id.stvSendGift).performClick()
        val s = app.start(SendGiftActivity::class.java, app.next(detail))
        app.waitFor { s.tvGiftUseNum.text.isNotEmpty() }
        // 3 is more than the 2 left, so the picker refuses it with a toast.
        s.npChoseNum.setValue(3)
        assertEquals("最多只能赠送2份", app.toast())
        // With nothing registered to take a text share, sharing fails and the screen stays open.
        share(s)
        assertEquals("分享出错" to false, app.toast() to s.isFinishing)
        // Registering an activity for a text/plain ACTION_SEND makes the share resolvable.
        val ri = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.tencent.mm"; name = "Share" } }
        shadowOf(app.context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), ri)
        share(s)
        // The share created a server row whose uuid goes into the shared link.
        val uuid = app.db.rows("giftShares").last().get("uuid").asString
        // The inner share intent sits in the started intent's EXTRA_INTENT, and its text ends with
        // the gift link.
        val sheet = shadowOf(s).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(sheet.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("receiveGift?id=1&uuid=$uuid"))
        assertEquals("分享成功" to true, app.toast() to s.isFinishing)
        // After the share the server has no copies of gift 1 left.
        assertEquals("0", app.db.find("giftPrimes", "giftPrimeId", "1")!!.get("residueNum").asString)
        val none = open(SendGiftActivity::class.java, "gift.prime.id" to "1")
        app.waitFor { none.tvGiftUseNum.text.isNotEmpty() }
        // A used-up gift shows the message and hides the send block.
        assertEquals("您的礼物被领完啦" to View.GONE, none.tvGiftUseNum.text.toString() to none.llSendGift.visibility)
    }
}
