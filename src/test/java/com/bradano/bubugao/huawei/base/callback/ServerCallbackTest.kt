/*
 * Checks how server replies reach screens. A refusal shows the server's message, an invalid token
 * logs the user out and opens LoginActivity, and a network failure shows the connection error.
 * Replies held back until their screens are destroyed must still arrive without trouble. Each case
 * also checks the progress dialog through ShadowDialog's latest dialog. The held-replies case has
 * no assertion and passes as long as nothing throws when the late replies come in.
 */
package com.bradano.bubugao.huawei.base.callback

import android.app.ProgressDialog
import android.view.View
import com.bradano.bubugao.huawei.AppApplication
import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import com.bradano.bubugao.huawei.components.mine.order.OrderListActivity
import com.bradano.bubugao.huawei.components.mine.score.MyScoreActivity
import com.bradano.bubugao.huawei.components.login.LoginActivity
import com.bradano.bubugao.huawei.utils.LoginUtil
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ServerCallbackTest {
    @get:Rule val app = TestHelper()

    /**
     * The cast throws if no dialog was shown or the latest one is not a ProgressDialog, so every
     * check here also proves the dialog appeared.
     */
    private fun dialogShowing() = (ShadowDialog.getLatestDialog() as ProgressDialog).isShowing

    @Test fun refusalShowsServerMsgThenCompletes() {
        val login = app.start(LoginActivity::class.java)
        login.et_mobile.setText("13800138000")
        login.et_code.setText("000000")
        login.btn_login.performClick()
        // The server refuses this code, and its message is expected back as the toast.
        assertTrue(app.waitFor { app.toast() == "验证码错误" })
        assertFalse(dialogShowing())
        // After a refusal the app stays on the login screen and starts nothing.
        assertTrue(!login.isFinishing && app.next(login) == null)
    }

    @Test fun invalidTokenLogsOutAndOpensLogin() {
        app.login()
        // Changing the stored token after login() makes the server reject the token that the app
        // holds.
        app.db.find("users", "memId", "1")!!.addProperty("token", "expired")
        val main = app.start(MainActivity::class.java)
        assertTrue(app.waitFor { app.toast() == "登录已失效，请重新登录" })
        assertEquals(LoginActivity::class.java.name, app.next(main)!!.component!!.className)
        assertFalse(LoginUtil.isLogin(main))
        // After logout the token holds the four-letter string "null", not a null reference.
        assertEquals("null", AppApplication.token)
        assertFalse(dialogShowing())
    }

    @Test fun repliesAfterTheScreenIsLeft() {
        app.login()
        val gate = CountDownLatch(1)  // the server holds these replies until the screens have gone
        var categoryCalls = 0  // the category tab's menu comes; its recommended list waits
        listOf("getCategoryList", "getMyCourseList", "getOrderList", "getMyScoreList").forEach { name ->
            val handler = app.server.routes[name]!!
            // categoryCalls++ > 0 is false only on the first getCategoryList call, so only that
            // call skips the gate. Every other wrapped call waits up to 5 s and then builds its
            // reply with the original handler.
            app.server.route(name) { if (name != "getCategoryList" || categoryCalls++ > 0) gate.await(5, TimeUnit.SECONDS); handler(it) }
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        app.settle(200)
        main.get().findViewById<View>(R.id.rb_course).performClick()
        app.settle(200)
        val screens = listOf(main, Robolectric.buildActivity(OrderListActivity::class.java).setup(), Robolectric.buildActivity(MyScoreActivity::class.java).setup())
        app.settle(200)
        // All three screens are destroyed before the gate opens, so every held reply lands on a
        // finished screen.
        screens.forEach { it.pause().stop().destroy() }
        gate.countDown()
        // There is no assertion here: the test fails only if delivering a late reply throws.
        app.settle(1000)
    }

    @Test fun networkFailureFailsThenCompletes() {
        app.login()
        app.server.stop()
        val main = app.start(MainActivity::class.java)
        // The toast is the connection error's message, so only its start is matched.
        assertTrue(app.waitFor { app.toast()?.startsWith("Failed to connect") == true })
        assertFalse(dialogShowing())
        // A network failure, unlike an invalid token, leaves the login in place.
        assertTrue(LoginUtil.isLogin(main))
    }
}
