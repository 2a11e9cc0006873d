package com.bradano.bubugao.huawei.components.course

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import kotlinx.android.synthetic.main.activity_course_details.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CourseTest {
    @get:Rule val app = TestHelper()

    private fun details(bookingId: String, courseId: String) = app.start(CourseDetailsActivity::class.java,
        Intent(app.context, CourseDetailsActivity::class.java).putExtra("bookingId", bookingId).putExtra("courseId", courseId))
            .also { a -> app.waitFor { a.rvSections.childCount > 0 } }

    @Test fun courseTab() {
        app.login()
        val main = app.start(MainActivity::class.java)
        main.findViewById<View>(R.id.rb_course).performClick()
        val course = main.supportFragmentManager.fragments.first { it is CourseFragment }
        val pager = course.view!!.findViewById<ViewPager>(R.id.viewPager)
        fun list(i: Int): RecyclerView {
            pager.currentItem = i
            app.waitFor { course.childFragmentManager.fragments.size == 3 }
            return course.childFragmentManager.fragments[i].view!!.findViewById<RecyclerView>(R.id.rv).also { rv -> app.waitFor { rv.childCount > 0 } }
        }
        assertEquals(listOf("已购买", "已过期", "赠送"), app.texts(course.view!!.findViewById(R.id.tabLayout)))
        val bought = list(0)
        assertEquals(listOf("赠", "趣味编程启蒙"), app.texts(bought.getChildAt(0)).take(2))
        assertEquals(listOf("睡前故事100篇", "小学数学思维训练营"), (1..2).map { app.texts(bought.getChildAt(it))[0] })
        bought.getChildAt(2).performClick()
        app.next(main)!!.run { assertEquals("1" to "6", getStringExtra("bookingId") to getStringExtra("courseId")) }
        assertEquals("国学经典诵读", app.texts(list(1).getChildAt(0))[0])
        val gift = list(2).getChildAt(0)
        assertEquals(listOf("少儿书法入门", "共 3 份", "剩 ", "2", " 份"), app.texts(gift))
        gift.performClick()
        assertEquals("1", app.next(main)!!.getStringExtra("gift.prime.id"))
    }

    @Test fun playAndLockedSections() {
        app.login()
        val a = details("1", "6")
        assertEquals(listOf("小学数学思维训练营", "选集（共6节）"), listOf(a.tvCourseTitle.text, a.tvSectionCount.text).map { it.toString() })
        val asked = shadowOf(a).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
        a.rvSections.getChildAt(1).performClick()
        assertEquals("数的分与合" to View.VISIBLE, a.tvSectionName.text.toString() to a.videoView.visibility)
        assertTrue(app.waitFor { app.db.rows("playHistory").any { it.get("courseId").asString == "6" && it.get("mediaId").asString == "m6-2" } })
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, 0))
        assertEquals(a.getString(R.string.must_permission_denied_text), app.toast())

        val expired = details("4", "12")
        expired.rvSections.getChildAt(1).performClick()
        assertEquals("该视频收费，请先购买" to View.GONE, app.toast() to expired.videoView.visibility)
    }

    @Test fun playHistoryContinues() {
        app.login()
        val main = app.start(MainActivity::class.java)
        main.findViewById<View>(R.id.rb_mine).performClick()
        main.findViewById<View>(R.id.tv_play_history).performClick()
        val h = app.start(PlayHistoryActivity::class.java, app.next(main))
        val rv = h.findViewById<RecyclerView>(R.id.rv)
        app.waitFor { rv.childCount == 2 }
        assertEquals(listOf("小学数学思维训练营", "睡前故事100篇"), (0..1).map { app.texts(rv.getChildAt(it))[0] })
        rv.getChildAt(0).findViewById<View>(R.id.btn_course_continue).performClick()
        val d = app.start(CourseDetailsActivity::class.java, app.next(h))
        assertTrue(app.waitFor { d.tvSectionName.text.toString() == "数的分与合" && d.videoView.visibility == View.VISIBLE })
    }
}
