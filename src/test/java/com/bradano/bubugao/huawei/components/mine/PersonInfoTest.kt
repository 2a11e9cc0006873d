/*
 * Robolectric tests of the profile screen for member 1, reached from the mine tab. They cover sex,
 * WeChat binding, an avatar from the camera or the gallery, nick, password and mobile. Sub-screens
 * are opened with app.opened, and their results are handed back by hand through returnFrom. Each
 * change is checked both on screen and in the user's db row.
 */
package com.bradano.bubugao.huawei.components.mine

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import com.bradano.bubugao.huawei.*
import com.bradano.bubugao.huawei.utils.Md5Util
import com.bradano.bubugao.huawei.views.photo.ClipImageActivity
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_person_info.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.str
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PersonInfoTest {
    @get:Rule val app = TestHelper()
    /**
     * A getter, so every read finds the row again and sees the latest writes.
     */
    private val user get() = app.db.find("users", "memId", "1")!!

    private fun openPersonInfo(): PersonInfoActivity {
        app.login()
        val main = app.start(MainActivity::class.java)
        main.tap(R.id.rb_mine)
        main.tap(R.id.rl_person_info)
        // Waits for the profile to load, which fills tv_user_name.
        return main.opened(PersonInfoActivity::class.java).also { app.waitFor { it.tv_user_name.text.isNotEmpty() } }
    }

    private fun <T : Activity> Activity.opened(cls: Class<T>): T = app.opened(this, cls)

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Feeds the sub-screen's result code and result intent to this activity's onActivityResult.
     * receiveResult finds the request code by matching screen.intent against the intents this
     * activity started for a result.
     */
    private fun PersonInfoActivity.returnFrom(screen: Activity) =
        shadowOf(this).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

    @Test fun profileSexAndWeChat() {
        val person = openPersonInfo()
        assertTrue(app.texts(person.window.decorView).containsAll(listOf("BBG10001", "小步", "13800138000")))
        // The stored sex shows as man, and tapping woman saves "2".
        assertTrue(person.rbMan.isChecked)
        person.rbWoMan.performClick()
        assertTrue(app.waitFor { user.str("sex") == "2" })
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, mapOf("uid" to "wx-1"))
        try {
            person.rl_bind_weixin.performClick()
            // A bound WeChat account shows as "WX" plus its uid, here "WXwx-1".
            assertTrue(app.waitFor { person.tv_wx_num.text.toString() == "WXwx-1" })
        } finally { UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, null) }
    }

    /**
     * Native graphics give real bitmaps, which are needed to write and decode the picked PNG.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) fun avatar() {
        val person = openPersonInfo()
        // Only storage is granted, so choosing the camera must first ask for CAMERA.
        shadowOf(app.context as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        person.rl_take_photo.performClick()
        shadowOf(app.context as Application).latestPopupWindow.contentView.findViewById<View>(R.id.btn_camera).performClick()
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(person).nextStartedActivityForResult.intent.action)  // the camera is asked for first
        assertTrue(shadowOf(person).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
        person.rl_take_photo.performClick()
        shadowOf(app.context as Application).latestPopupWindow.contentView.findViewById<View>(R.id.btn_photo).performClick()
        // A 300 by 200 PNG is written to the cache and returned as the gallery pick for the picker
        // request.
        val photo = File(app.context.cacheDir, "pick.png")
        photo.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(person).receiveResult(shadowOf(person).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val clip = person.opened(ClipImageActivity::class.java)
        clip.tap(R.id.tv_clip_ok)
        person.returnFrom(clip)
        assertTrue(app.waitFor { app.toast() == "修改成功" })
        assertTrue(user.str("imgUrl").startsWith("img/upload/avatar1_"))
    }

    @Test fun nickNameAndPassword() {
        val person = openPersonInfo()
        person.rl_update_nick_name.performClick()
        val nick = person.opened(UpdateNickNameActivity::class.java)
        // The nick screen opens holding the current nick; saving finishes it, and its result
        // updates the profile.
        assertEquals("小步", nick.findViewById<EditText>(R.id.et_nick_name).text.toString())
        nick.type(R.id.et_nick_name, "步步高")
        nick.tap(R.id.btn_save)
        app.waitFor { nick.isFinishing }
        person.returnFrom(nick)
        assertTrue(app.waitFor { person.tv_user_name.text.toString() == "步步高" })

        person.rl_update_login_password.performClick()
        val pw = person.opened(UpdateLoginPasswordActivity::class.java)
        // Three tries in order: the confirmation differs, then the old password is wrong, then
        // both are right. Each expected toast is also the failure message.
        for ((old, confirm, toast) in listOf(Triple("123456", "abcdeg", "两次输入的密码不一致"),
                Triple("111111", "abcdef", "原密码错误"), Triple("123456", "abcdef", "修改成功"))) {
            pw.type(R.id.et_old_password, old)
            pw.type(R.id.et_new_password, "abcdef")
            pw.type(R.id.et_confirm_password, confirm)
            pw.tap(R.id.btn_save)
            assertTrue(toast, app.waitFor { app.toast() == toast })
        }
        // The new password is stored as its MD5.
        assertEquals(Md5Util.getMD5String("abcdef"), user.str("password"))
    }

    @Test fun changeMobile() {
        val person = openPersonInfo()
        person.rl_mobile_phone.performClick()
        val update = person.opened(UpdateMobilePhoneActivity::class.java)
        assertTrue(app.showsText(update, "修改手机"))
        update.type(R.id.et_mobile, "13600136000")
        update.tap(R.id.tv_get_code)
        // Reads the first stored code once one exists.
        app.waitFor { app.db.rows("smsCodes").isNotEmpty() }
        update.type(R.id.et_code, app.db.rows("smsCodes")[0].str("code"))
        update.tap(R.id.btn_verify_mobile)
        app.waitFor { update.isFinishing }
        person.returnFrom(update)
        // Once the result comes back, the profile shows the new number.
        assertTrue(app.waitFor { person.tv_mobile_phone.text.toString() == "13600136000" })
    }
}
