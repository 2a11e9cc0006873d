package com.bradano.bubugao.huawei.base.callback

import android.app.ProgressDialog
import com.bradano.bubugao.huawei.AppApplication
import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.TestHelper
import com.bradano.bubugao.huawei.components.login.LoginActivity
import com.bradano.bubugao.huawei.utils.LoginUtil
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ServerCallbackTest {
    @get:Rule val app = TestHelper()

    private fun dialogShowing() = (ShadowDialog.getLatestDialog() as ProgressDialog).isShowing

    @Test fun refusalShowsServerMsgThenCompletes() {
        val login = app.start(LoginActivity::class.java)
        login.et_mobile.setText("13800138000")
        login.et_code.setText("000000")
        login.btn_login.performClick()
        assertTrue(app.waitFor { app.toast() == "验证码错误" })
        assertFalse(dialogShowing())
        assertTrue(!login.isFinishing && app.next(login) == null)
    }

    @Test fun invalidTokenLogsOutAndOpensLogin() {
        app.login()
        app.db.find("users", "memId", "1")!!.addProperty("token", "expired")
        val main = app.start(MainActivity::class.java)
        assertTrue(app.waitFor { app.toast() == "登录已失效，请重新登录" })
        assertEquals(LoginActivity::class.java.name, app.next(main)!!.component!!.className)
        assertFalse(LoginUtil.isLogin(main))
        assertEquals("null", AppApplication.token)
        assertFalse(dialogShowing())
    }

    @Test fun networkFailureFailsThenCompletes() {
        app.login()
        app.server.stop()
        val main = app.start(MainActivity::class.java)
        assertTrue(app.waitFor { app.toast()?.startsWith("Failed to connect") == true })
        assertFalse(dialogShowing())
        assertTrue(LoginUtil.isLogin(main))
    }
}
