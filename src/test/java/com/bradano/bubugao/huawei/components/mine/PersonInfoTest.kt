package com.bradano.bubugao.huawei.components.mine

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import com.bradano.bubugao.huawei.utils.Md5Util
import com.bradano.bubugao.huawei.views.photo.ClipImageActivity
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_person_info.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.str
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PersonInfoTest {
    @get:Rule val app = TestHelper()
    private val user get() = app.db.find("users", "memId", "1")!!

    private fun openPersonInfo(): PersonInfoActivity {
        app.login()
        val main = app.start(MainActivity::class.java)
        main.findViewById<View>(R.id.rb_mine).performClick()
        main.findViewById<View>(R.id.rl_person_info).performClick()
        return app.start(PersonInfoActivity::class.java, started(main, PersonInfoActivity::class.java)).also { app.waitFor { it.tv_user_name.text.isNotEmpty() } }
    }

    private fun started(from: Activity, cls: Class<*>): Intent {
        var found: Intent? = null
        app.waitFor { generateSequence { app.next(from) }.firstOrNull { it.component?.className == cls.name }?.also { found = it } != null }
        return found!!
    }

    private fun <T : Activity> Activity.startedForResult(cls: Class<T>) = app.start(cls, started(this, cls))

    private fun <T : Activity> PersonInfoActivity.returnFrom(screen: T) {
        val s = shadowOf(screen)
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult?.intent ?: screen.intent, s.resultCode, s.resultIntent)
    }

    @Test fun profileSexAndWeChat() {
        val person = openPersonInfo()
        assertTrue(app.texts(person.window.decorView).containsAll(listOf("BBG10001", "小步", "13800138000")))
        assertTrue(person.rbMan.isChecked)
        person.rbWoMan.performClick()
        assertTrue(app.waitFor { user.str("sex") == "2" })
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, mapOf("uid" to "wx-1"))
        try {
            person.rl_bind_weixin.performClick()
            assertTrue(app.waitFor { person.tv_wx_num.text.toString() == "WXwx-1" })
            assertEquals("2", user.str("sex"))
        } finally { UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, null) }
    }

    @Test fun avatar() {
        val person = openPersonInfo()
        shadowOf(app.context as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        person.rl_take_photo.performClick()
        shadowOf(app.context as Application).latestPopupWindow.contentView.findViewById<View>(R.id.btn_photo).performClick()
        val pick = shadowOf(person).nextStartedActivityForResult
        val photo = File(app.context.cacheDir, "pick.png")
        photo.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(person).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val clip = person.startedForResult(ClipImageActivity::class.java)
        clip.findViewById<View>(R.id.tv_clip_ok).performClick()
        person.returnFrom(clip)
        assertTrue(app.waitFor { user.str("imgUrl").startsWith("img/upload/avatar1_") })
        assertEquals("修改成功", app.toast())
    }

    @Test fun nickNameAndPassword() {
        val person = openPersonInfo()
        person.rl_update_nick_name.performClick()
        val nick = person.startedForResult(UpdateNickNameActivity::class.java)
        val et = nick.findViewById<EditText>(R.id.et_nick_name)
        assertEquals("小步", et.text.toString())
        et.setText("步步高")
        nick.findViewById<View>(R.id.btn_save).performClick()
        app.waitFor { nick.isFinishing }
        person.returnFrom(nick)
        assertTrue(app.waitFor { person.tv_user_name.text.toString() == "步步高" })

        person.rl_update_login_password.performClick()
        val pw = person.startedForResult(UpdateLoginPasswordActivity::class.java)
        fun submit(old: String, new: String, confirm: String, toast: String) {
            pw.findViewById<EditText>(R.id.et_old_password).setText(old)
            pw.findViewById<EditText>(R.id.et_new_password).setText(new)
            pw.findViewById<EditText>(R.id.et_confirm_password).setText(confirm)
            pw.findViewById<View>(R.id.btn_save).performClick()
            assertTrue(toast, app.waitFor { app.toast() == toast })
        }
        submit("123456", "abcdef", "abcdeg", "两次输入的密码不一致")
        submit("111111", "abcdef", "abcdef", "原密码错误")
        submit("123456", "abcdef", "abcdef", "修改成功")
        assertEquals(Md5Util.getMD5String("abcdef"), user.str("password"))
    }

    @Test fun changeMobile() {
        val person = openPersonInfo()
        person.rl_mobile_phone.performClick()
        val update = person.startedForResult(UpdateMobilePhoneActivity::class.java)
        assertTrue(app.showsText(update, "修改手机"))
        update.findViewById<EditText>(R.id.et_mobile).setText("13600136000")
        update.findViewById<View>(R.id.tv_get_code).performClick()
        app.waitFor { app.db.rows("smsCodes").isNotEmpty() }
        update.findViewById<EditText>(R.id.et_code).setText("000000")
        update.findViewById<View>(R.id.btn_verify_mobile).performClick()
        assertTrue(app.waitFor { app.toast() == "验证码错误" })
        update.findViewById<EditText>(R.id.et_code).setText(app.db.rows("smsCodes")[0].str("code"))
        update.findViewById<View>(R.id.btn_verify_mobile).performClick()
        app.waitFor { update.isFinishing }
        person.returnFrom(update)
        assertTrue(app.waitFor { person.tv_mobile_phone.text.toString() == "13600136000" })
    }
}
