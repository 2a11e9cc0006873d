/*
 * Opens the settings screen from the mine tab and checks the version text, the agreement pages,
 * help, feedback, the hidden tap counter and logout. The agreement checks read the WebView data
 * through the Robolectric shadow. The logout test first logs out against the stub server, then
 * logs in again and stops the server so that logout fails.
 */
package com.bradano.bubugao.huawei.components.mine.setting

import android.app.Activity
import android.view.View
import com.bradano.bubugao.huawei.*
import com.bradano.bubugao.huawei.components.login.LoginActivity
import com.bradano.bubugao.huawei.utils.LoginUtil
import kotlinx.android.synthetic.main.activity_agreement.*
import kotlinx.android.synthetic.main.activity_setting.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.str

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    @get:Rule val app = TestHelper()

    /**
     * Asserts that this activity started cls and returns the started activity.
     */
    private fun <T : Activity> Activity.opened(cls: Class<T>): T = app.opened(this, cls)

    private fun openSetting(): SettingActivity {
        app.login()
        val main = app.start(MainActivity::class.java)
        main.findViewById<View>(R.id.rb_mine).performClick()
        main.findViewById<View>(R.id.tv_setting).performClick()
        return main.opened(SettingActivity::class.java)
    }

    @Test fun pagesAndVersion() {
        val setting = openSetting()
        assertEquals("版本号 V1.0.0", setting.tv_version.text.toString())
        // Each entry opens AgreementActivity, which loads its page with loadDataWithBaseURL. The
        // shadow keeps the last data, and the expected text only has to occur in it.
        for ((view, text) in listOf(setting.tv_about_us to "客服电话", setting.tv_protocol to "用户协议", setting.tv_copyright to "版权声明")) {
            view.performClick()
            val page = setting.opened(AgreementActivity::class.java)
            assertTrue(text, app.waitFor { shadowOf(page.wv).lastLoadDataWithBaseURL?.data?.contains(text) == true })
        }

        setting.tv_help_center.performClick()
        val help = setting.opened(ServiceCenterActivity::class.java)
        assertTrue(app.waitFor { app.showsText(help, "如何申请退款？") })
        setting.tv_feedback.performClick()
        val feedback = setting.opened(FeedbackActivity::class.java)
        assertTrue(app.waitFor { app.showsText(feedback, "图书多久发货？") && app.showsText(feedback, "付款后48小时内发货。") })
        // The feedback page shows some questions and answers, but not this one.
        assertFalse(app.showsText(feedback, "怎么修改手机号？"))

        // app.toast() returns null while no toast has shown, so 14 taps show nothing and the 15th
        // shows the build string.
        repeat(14) { setting.tv_version.performClick() }
        assertEquals(null, app.toast())
        setting.tv_version.performClick()  // the fifteenth tap
        assertEquals("---huawei-1000-r---", app.toast())
    }

    @Test fun logout() {
        val setting = openSetting()
        setting.tv_logout.performClick()
        setting.opened(LoginActivity::class.java)
        assertFalse(LoginUtil.isLogin(app.context))
        // A successful logout clears the local login flag and empties the user's token on the
        // server.
        assertEquals("", app.db.find("users", "memId", "1")!!.str("token"))

        app.login()
        val again = app.start(SettingActivity::class.java)
        app.server.stop()
        again.tv_logout.performClick()
        // With the server stopped, logout fails and shows a toast. The user stays logged in and
        // the screen stays open.
        assertTrue(app.waitFor { app.toast() != null })
        assertTrue(LoginUtil.isLogin(app.context))
        assertFalse(again.isFinishing)
    }
}
