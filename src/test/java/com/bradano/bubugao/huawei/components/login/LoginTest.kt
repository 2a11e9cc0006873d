/*
 * Robolectric tests of the login screen and the screens it leads to, all against the stub server's
 * db. They cover SMS and password login, WeChat, QQ and Huawei sign-in with phone binding,
 * registration and password reset. sms pulls the code the stub stored in smsCodes, and submit
 * fills the form and waits for a toast, so each step checks the message shown. The Huawei and QQ
 * accounts are static state, set inside try and cleared in finally so that no other test sees
 * them.
 */
package com.bradano.bubugao.huawei.components.login

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.bradano.bubugao.huawei.*
import com.bradano.bubugao.huawei.components.mine.UpdateMobilePhoneActivity
import com.bradano.bubugao.huawei.utils.*
import com.huawei.android.hms.agent.HMSAgent
import com.huawei.hms.support.api.hwid.SignInHuaweiId
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.str

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val app = TestHelper()

    /**
     * With no one logged in, the mine tab sends the user to LoginActivity.
     */
    private fun openLogin() = app.start(MainActivity::class.java).apply { tap(R.id.rb_mine) }.opened(LoginActivity::class.java)

    private fun started(from: Activity, cls: Class<*>) = app.started(from, cls)

    private fun <T : Activity> Activity.opened(cls: Class<T>): T = app.opened(this, cls)
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Waits for the newest smsCodes row for this mobile and type and returns its code. The types
     * used here are "2" for login, "1" for register, "3" for forgotten password and "4" for
     * binding. The "sent" toast is awaited for every type except "2".
     */
    private fun sms(mobile: String, type: String): String {
        val sent = { app.db.rows("smsCodes").lastOrNull { it.str("mobile") == mobile && it.str("type") == type } }
        app.waitFor { sent() != null }
        if (type != "2") app.waitFor { app.toast() == "验证码已发送" }
        return sent()!!.str("code")
    }

    /**
     * Returns whether the expected toast appeared within waitFor, so assertTrue fails when a
     * different message shows.
     */
    private fun LoginActivity.submit(mobile: String, code: String, toast: String): Boolean {
        et_mobile.setText(mobile); et_code.setText(code); btn_login.performClick()
        return app.waitFor { app.toast() == toast }
    }

    @Test fun smsLogin() {
        val login = openLogin()
        // A seven-digit number is rejected before any code is requested.
        login.et_mobile.setText("1380013")
        login.btn_get_code.performClick()
        assertEquals("请输入正确的手机号码", app.toast())
        login.et_mobile.setText("13700137000")
        login.btn_get_code.performClick()
        val code = sms("13700137000", "2")
        // While the countdown runs, the button text ends in "s".
        assertTrue(app.waitFor { login.btn_get_code.text.endsWith("s") })
        // A code of one space counts as empty.
        assertTrue(login.submit("13700137000", " ", "请输入密码/手机验证码"))
        assertTrue(login.submit("13700137000", "000000", "验证码错误"))
        assertTrue(login.submit("13700137000", code, "登录成功"))
        val user = app.db.find("users", "mobile", "13700137000")!!
        // A login stores the user row's token, and stores its memId under "user_id".
        assertTrue(LoginUtil.isLogin(app.context) && AppApplication.token == user.str("token"))
        assertEquals(user.str("memId"), ShareUtil(app.context).getUserId("user_id"))
        assertNotNull(started(login, MainActivity::class.java))
    }

    @Test fun passwordLogin() {
        val login = openLogin()
        // Switching to password login reuses et_code for the password.
        login.tv_password_login.performClick()
        assertTrue(login.submit("13800138000", "654321", "密码错误"))
        assertTrue(login.submit("13800138000", "123456", "登录成功"))
        assertEquals("1", AppApplication.userId)
    }

    @Test fun thirdPartyLoginAndBindPhone() {
        val login = openLogin()
        login.iv_wechat_login.performClick()
        // With no WeChat app, and no QQ or Huawei account set, each button only toasts an error.
        assertEquals("请您先安装微信", app.toast())
        login.iv_qq_login.performClick()
        app.settle(); assertEquals("登录出错", app.toast())
        login.ivHuaweiLogin.performClick()
        app.settle(); assertEquals("华为登录失败，请尝试其他登录方式。", app.toast())
        try {
            // The Huawei union id matches user 2's uid, and that row has thirdCode HW, so sign-in
            // goes straight to main as user 2.
            HMSAgent.Hwid.account = SignInHuaweiId("hw-open", "hw-union", "华仔", "img/h.png", "at")
            app.db.find("users", "memId", "2")!!.run { addProperty("thirdCode", "HW"); addProperty("uid", "hw-union") }
            login.ivHuaweiLogin.performClick()
            assertNotNull(started(login, MainActivity::class.java))
            assertEquals("2", AppApplication.userId)

            // A QQ uid that no user has leads to the bind screen, and the login screen finishes.
            UMShareAPI.setAccount(SHARE_MEDIA.QQ, mapOf("uid" to "qq-7", "screen_name" to "小企鹅", "iconurl" to "img/q.png"))
            login.iv_qq_login.performClick()
            login.opened(UpdateMobilePhoneActivity::class.java).run {
                assertTrue(login.isFinishing && app.showsText(this, "绑定登录"))
                type(R.id.et_mobile, "13900139000")
                tap(R.id.tv_get_code)
                // A number already taken by another account is refused when a code is requested.
                assertTrue(app.waitFor { app.toast() == "该手机号已被其他账号使用" })
                type(R.id.et_mobile, "13600136000")
                tap(R.id.tv_get_code)
                type(R.id.et_code, sms("13600136000", "4"))
                tap(R.id.btn_verify_mobile)
                assertNotNull(started(this, MainActivity::class.java))
            }
            // Binding ends on main with an update toast, and the mobile is stored on the QQ user's
            // row.
            assertEquals("资料更新成功", app.toast())
            assertEquals("13600136000", app.db.find("users", "uid", "qq-7")!!.str("mobile"))
        } finally {
            UMShareAPI.setAccount(SHARE_MEDIA.QQ, null); HMSAgent.Hwid.account = null
        }
    }

    @Test fun registerAndForgotPassword() {
        val login = openLogin()
        login.tv_register.performClick()
        login.opened(RegisterActivity::class.java).run {
            type(R.id.et_mobile, "13500135000")
            tap(R.id.tv_get_code)
            type(R.id.et_code, sms("13500135000", "1"))
            type(R.id.et_password, "abc123")
            tap(R.id.btn_register)
        }
        assertTrue(app.waitFor { app.toast() == "注册成功" })
        // The password is stored as the MD5 of the text typed.
        assertEquals(Md5Util.getMD5String("abc123"), app.db.find("users", "mobile", "13500135000")!!.str("password"))

        login.tv_forget_password.performClick()
        login.opened(VerifyMobileActivity::class.java).run {
            type(R.id.et_mobile, "13500135000")
            tap(R.id.tv_get_code)
            type(R.id.et_code, sms("13500135000", "3"))
            tap(R.id.btn_verify_mobile)
            // opened is the block's last value, so the next run works on ResetPasswordActivity.
            opened(ResetPasswordActivity::class.java)
        }.run {
            type(R.id.et_password, "newpw1")
            type(R.id.et_confirm_password, "newpw1")
            tap(R.id.btn_reset_password)
        }
        assertTrue(app.waitFor { app.toast() == "密码重置成功" })
        login.tv_password_login.performClick()
        // The reset password now logs in.
        assertTrue(login.submit("13500135000", "newpw1", "登录成功"))
    }
}
