/*
 * Drives the app under Robolectric through the splash timing, the first-run guide, the main tabs
 * with their login guard, and the profile screens, using the TestHelper rule's context, database
 * rows and login. The splash helper checks that the splash finishes at 3000 ms and not before.
 * Each test then follows the Intent that an activity hands to app.next.
 */
package com.bradano.bubugao.huawei

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.bradano.bubugao.huawei.components.category.CategoryFragment
import com.bradano.bubugao.huawei.components.course.CourseFragment
import com.bradano.bubugao.huawei.components.discovery.DiscoveryFragment
import com.bradano.bubugao.huawei.components.home.HomeFragment
import com.bradano.bubugao.huawei.components.login.LoginActivity
import com.bradano.bubugao.huawei.components.mine.MineFragment
import com.bradano.bubugao.huawei.components.mine.PersonInfoActivity
import com.bradano.bubugao.huawei.components.mine.UpdateNickNameActivity
import com.bradano.bubugao.huawei.utils.ShareUtil
import kotlinx.android.synthetic.main.activity_guider_page.*
import kotlinx.android.synthetic.main.activity_update_nick_name.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule val app = TestHelper()

    /** Opens the app and returns where the splash leads, checking it waits 3 s. */
    private fun splash(): Intent {
        val t0 = SystemClock.uptimeMillis()
        val w = Robolectric.buildActivity(WellcomeActivity::class.java).setup().get()
        // Idles until 2990 ms after t0, subtracting the time setup already used; if setup took 40
        // ms, the looper idles 2950 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t0 + 2990 - SystemClock.uptimeMillis()))
        assertFalse(w.isFinishing)
        // Ten more milliseconds reaches 3000 ms, when the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        assertTrue(w.isFinishing)
        return app.next(w)!!
    }
    private fun title(a: Activity) = a.findViewById<TextView>(R.id.tv_title).text.toString()
    private fun firstOpen() = ShareUtil(app.context).getOpenStatue("is_first_open")
    private fun guide(): GuiderPageActivity {
        val i = splash()
        assertEquals(GuiderPageActivity::class.java.name, i.component!!.className)
        return app.start(GuiderPageActivity::class.java, i)
    }

    @Test fun firstOpenGuideThenMain() {
        var g = guide()
        assertEquals("全年龄段的优质内容学习平台", g.mTvSlogan.text)
        g.onBackPressed()
        // Backing out of the guide finishes it without clearing the first-open flag, so the next
        // launch shows the guide again.
        assertTrue(g.isFinishing && firstOpen())
        g = guide()
        // Moves to index 2, the last of the three pages.
        g.viewPager.currentItem = 2
        assertEquals(3, g.viewPager.adapter!!.count)
        assertEquals("发现生活，发现细节", g.mTvSlogan.text)
        assertEquals(View.INVISIBLE, g.tv_jump_page.visibility)
        g.stvGotIt.performClick()
        // The button leads to MainActivity and clears the first-open flag, after which the splash
        // goes straight to MainActivity.
        assertEquals(MainActivity::class.java.name, app.next(g)!!.component!!.className)
        assertFalse(firstOpen())
        assertEquals(MainActivity::class.java.name, splash().component!!.className)
    }

    @Test fun tabsLoginGuardAndBack() {
        val main = app.start(MainActivity::class.java)
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
        fun tab(id: Int, shown: Class<*>) {
            main.findViewById<View>(id).performClick()
            app.settle()
            // Exactly one fragment in fl_main is visible, and it is of the expected class.
            assertEquals(listOf(shown), main.supportFragmentManager.fragments.filter { it.id == R.id.fl_main && !it.isHidden }.map { it.javaClass })
        }
        tab(R.id.rb_category, CategoryFragment::class.java)
        assertTrue(app.showsText(main, app.db.rows("categories")[0].get("name").asString))
        // When logged out, Mine leaves the category fragment showing and opens LoginActivity
        // instead.
        tab(R.id.rb_mine, CategoryFragment::class.java)
        val login = app.start(LoginActivity::class.java, app.next(main))
        assertEquals(login.getString(R.string.login_text), title(login))
        login.findViewById<View>(R.id.iv_back_icon).performClick()
        assertTrue(login.isFinishing)
        // After the login screen is dismissed the home fragment is showing, and Course also
        // redirects to login while logged out.
        tab(R.id.rb_course, HomeFragment::class.java)
        assertEquals(LoginActivity::class.java.name, app.next(main)!!.component!!.className)
        // Once logged in, each tab shows its own fragment, and Mine shows the nick of the user
        // with memId 1.
        app.login()
        tab(R.id.rb_course, CourseFragment::class.java)
        tab(R.id.rb_discovery, DiscoveryFragment::class.java)
        tab(R.id.rb_mine, MineFragment::class.java)
        assertTrue(app.showsText(main, app.db.find("users", "memId", "1")!!.get("nick").asString))
        tab(R.id.rb_main, HomeFragment::class.java)
        // A single back press on the home tab shows the toast checked below and keeps MainActivity
        // open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", app.toast())
        assertFalse(main.isFinishing)
    }

    @Test fun bundleArrivesAndDialogCloses() {
        app.login()
        val info = app.start(PersonInfoActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        // The latest dialog, a ProgressDialog from PersonInfoActivity, is already closed by the
        // time the activity has started.
        assertFalse(dialog.isShowing)
        info.findViewById<View>(R.id.rl_update_nick_name).performClick()
        val nick = app.start(UpdateNickNameActivity::class.java, app.next(info))
        // UpdateNickNameActivity, started with the Intent that PersonInfoActivity sent, shows the
        // stored nick already filled in.
        assertEquals(app.db.find("users", "memId", "1")!!.get("nick").asString, nick.et_nick_name.text.toString())
        assertEquals(nick.getString(R.string.update_nick_name_text), title(nick))
    }
}
