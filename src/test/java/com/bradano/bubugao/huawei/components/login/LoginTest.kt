package com.bradano.bubugao.huawei.components.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.bradano.bubugao.huawei.AppApplication
import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import com.bradano.bubugao.huawei.components.mine.UpdateMobilePhoneActivity
import com.bradano.bubugao.huawei.utils.Md5Util
import com.bradano.bubugao.huawei.utils.ShareUtil
import com.huawei.android.hms.agent.HMSAgent
import com.huawei.hms.support.api.hwid.SignInHuaweiId
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.str

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val app = TestHelper()

    private fun openLogin(): LoginActivity {
        val main = app.start(MainActivity::class.java)
        main.tap(R.id.rb_mine)
        return main.opened(LoginActivity::class.java)
    }

    private fun started(from: Activity, cls: Class<*>): Intent? {
        var found: Intent? = null
        app.waitFor { generateSequence { app.next(from) }.firstOrNull { it.component?.className == cls.name }?.also { found = it } != null }
        return found
    }

    private fun <T : Activity> Activity.opened(cls: Class<T>): T = app.start(cls, started(this, cls))
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun sms(mobile: String, type: String): String {
        app.waitFor { app.db.rows("smsCodes").any { it.str("mobile") == mobile && it.str("type") == type } }
        return app.db.rows("smsCodes").last { it.str("mobile") == mobile && it.str("type") == type }.str("code")
    }

    private fun LoginActivity.submit(mobile: String, code: String, wait: String): String? {
        et_mobile.setText(mobile); et_code.setText(code); btn_login.performClick()
        app.waitFor { app.toast() == wait }
        return app.toast()
    }

    @Test fun smsLogin() {
        val login = openLogin()
        login.et_mobile.setText("1380013")
        login.btn_get_code.performClick()
        assertEquals("请输入正确的手机号码", app.toast())
        login.et_mobile.setText("13700137000")
        login.btn_get_code.performClick()
        val code = sms("13700137000", "2")
        app.waitFor { login.btn_get_code.text.endsWith("s") }
        assertEquals("请输入密码/手机验证码", login.submit("13700137000", " ", "请输入密码/手机验证码"))
        assertEquals("验证码错误", login.submit("13700137000", "000000", "验证码错误"))
        assertEquals("登录成功", login.submit("13700137000", code, "登录成功"))
        val user = app.db.find("users", "mobile", "13700137000")!!
        val share = ShareUtil(app.context)
        assertTrue(share.getLoginStatus("is_login"))
        assertEquals(user.str("memId"), share.getUserId("user_id"))
        assertEquals(user.str("token"), AppApplication.token)
        assertTrue(started(login, MainActivity::class.java) != null)
    }

    @Test fun passwordLogin() {
        val login = openLogin()
        login.tv_password_login.performClick()
        assertEquals("短信登录", login.tv_password_login.text)
        assertEquals(View.GONE, login.btn_get_code.visibility)
        assertEquals("密码错误", login.submit("13800138000", "654321", "密码错误"))
        assertEquals("登录成功", login.submit("13800138000", "123456", "登录成功"))
        assertEquals("1", AppApplication.userId)
    }

    @Test fun thirdPartyLogin() {
        val login = openLogin()
        login.iv_wechat_login.performClick()
        assertEquals("请您先安装微信", app.toast())
        login.iv_qq_login.performClick()
        app.settle(); assertEquals("登录出错", app.toast())
        login.ivHuaweiLogin.performClick()
        app.settle(); assertEquals("华为登录失败，请尝试其他登录方式。", app.toast())
        try {
            HMSAgent.Hwid.account = SignInHuaweiId("hw-open", "hw-union", "华仔", "img/h.png", "at")
            app.db.find("users", "memId", "2")!!.run { addProperty("thirdCode", "HW"); addProperty("uid", "hw-union") }
            login.ivHuaweiLogin.performClick()
            assertTrue(started(login, MainActivity::class.java) != null)
            assertEquals("2", AppApplication.userId)

            UMShareAPI.setAccount(SHARE_MEDIA.QQ, mapOf("uid" to "qq-7", "screen_name" to "小企鹅", "iconurl" to "img/q.png"))
            login.iv_qq_login.performClick()
            val bind = login.opened(UpdateMobilePhoneActivity::class.java)
            assertTrue(login.isFinishing)
            assertTrue(app.showsText(bind, "绑定登录"))
            bind.type(R.id.et_mobile, "13900139000")
            bind.tap(R.id.tv_get_code)
            app.settle()
            assertTrue(app.db.rows("smsCodes").isEmpty())
            bind.type(R.id.et_mobile, "13600136000")
            bind.tap(R.id.tv_get_code)
            bind.type(R.id.et_code, sms("13600136000", "4"))
            bind.tap(R.id.btn_verify_mobile)
            assertTrue(started(bind, MainActivity::class.java) != null)
            assertEquals("资料更新成功", app.toast())
            assertEquals("13600136000", app.db.find("users", "uid", "qq-7")!!.str("mobile"))
        } finally {
            UMShareAPI.setAccount(SHARE_MEDIA.QQ, null); HMSAgent.Hwid.account = null
        }
    }

    @Test fun registerAndForgotPassword() {
        val login = openLogin()
        login.tv_register.performClick()
        val reg = login.opened(RegisterActivity::class.java)
        reg.type(R.id.et_mobile, "13500135000")
        reg.tap(R.id.tv_get_code)
        val code = sms("13500135000", "1")
        reg.type(R.id.et_code, code)
        reg.type(R.id.et_password, "abc123")
        reg.tap(R.id.btn_register)
        app.waitFor { reg.isFinishing }
        assertEquals("注册成功", app.toast())
        assertEquals(Md5Util.getMD5String("abc123"), app.db.find("users", "mobile", "13500135000")!!.str("password"))

        login.tv_forget_password.performClick()
        val verify = login.opened(VerifyMobileActivity::class.java)
        verify.type(R.id.et_mobile, "13500135000")
        verify.tap(R.id.tv_get_code)
        verify.type(R.id.et_code, sms("13500135000", "3"))
        verify.tap(R.id.btn_verify_mobile)
        val next = started(verify, ResetPasswordActivity::class.java)
        assertEquals("13500135000", next!!.getStringExtra("mobile_phone"))
        val reset = app.start(ResetPasswordActivity::class.java, next)
        reset.type(R.id.et_password, "newpw1")
        reset.type(R.id.et_confirm_password, "newpw1")
        reset.tap(R.id.btn_reset_password)
        app.waitFor { app.toast() == "密码重置成功" }
        login.tv_password_login.performClick()
        assertEquals("登录成功", login.submit("13500135000", "newpw1", "登录成功"))
    }
}
