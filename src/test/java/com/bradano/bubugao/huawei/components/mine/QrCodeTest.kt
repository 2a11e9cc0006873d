package com.bradano.bubugao.huawei.components.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import com.bradano.bubugao.huawei.components.course.CourseListByQrCodeActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class QrCodeTest {
    @get:Rule val app = TestHelper()

    /**
     * Encodes text into a 200 by 200 matrix and paints set modules opaque black and the rest
     * white. It saves the result as qr.png in the cache, so each call replaces the previous
     * picture.
     */
    private fun qr(text: String): Uri {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        for (x in 0 until 200) for (y in 0 until 200) bmp.setPixel(x, y, if (m[x, y]) -0x1000000 else -1)
        return Uri.fromFile(File(app.context.cacheDir, "qr.png").apply { outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } })
    }

    /**
     * Taps the picture button and returns RESULT_OK with the Uri to the request that tap started.
     */
    private fun pick(q: QrCodeActivity, picture: Uri) {
        q.findViewById<View>(R.id.tvSelectIcon).performClick()
        shadowOf(q).receiveResult(shadowOf(q).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picture))
    }

    @Test fun scanPickedImage() {
        app.login()
        val main = app.start(MainActivity::class.java)
        main.findViewById<View>(R.id.iv_scan).performClick()
        // Built from the intent main sent and taken through setup, so it is created, started and
        // resumed.
        val q = Robolectric.buildActivity(QrCodeActivity::class.java, app.next(main)).setup().get()
        pick(q, Uri.parse("content://media/external/images/media/99"))  // a picture whose file can't be found
        assertTrue(app.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("该二维码不属于平台所有"))
        pick(q, qr("https://example.com/x"))
        // A readable QR whose text comes from outside the platform gets the same dialog.
        assertTrue(app.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("该二维码不属于平台所有"))
        pick(q, qr("lewen://COURSE7"))
        val list = app.start(CourseListByQrCodeActivity::class.java, app.next(q))
        val chapters = list.findViewById<RecyclerView>(R.id.listCourseByCode)
        app.waitFor { chapters.childCount > 0 }
        // The first text of the first chapter row is its title.
        assertEquals("第1章 字母与发音", app.texts(chapters.getChildAt(0))[0])
        val sections = chapters.getChildAt(0).findViewById<RecyclerView>(R.id.listCourseItem)
        sections.getChildAt(1).performClick()
        // The second section is paid and only toasts; the first one plays, passing its media URL.
        assertEquals("该视频收费，请先购买", app.toast())
        sections.getChildAt(0).performClick()
        assertTrue(app.next(list)!!.getStringExtra("mdeio_url")!!.endsWith("media/7-1.mp4"))
        list.findViewById<View>(R.id.tv_immedate_buy).performClick()
        // Buying starts the order screen, found by peeking so that the intent stays queued.
        assertTrue(app.waitFor { shadowOf(list).peekNextStartedActivity()?.component?.className?.endsWith("EditBookOrderActivity") == true })
    }
}
