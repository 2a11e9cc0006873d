package com.bradano.bubugao.huawei.components.course

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import com.bradano.bubugao.huawei.bean.DataImmadiateBuy
import com.bradano.bubugao.huawei.components.category.GoodsDetailsActivity
import kotlinx.android.synthetic.main.activity_bought_gift.npCount
import kotlinx.android.synthetic.main.activity_bought_gift.tvTotalPrice
import kotlinx.android.synthetic.main.activity_send_gift.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class GiftTest {
    @get:Rule val app = TestHelper()

    private fun send(): SendGiftActivity = app.start(SendGiftActivity::class.java,
        Intent(app.context, SendGiftActivity::class.java).putExtra("gift.prime.id", "1")).also { s -> app.waitFor { app.showsText(s, "少儿书法入门") } }

    private fun share(s: SendGiftActivity) {
        s.findViewById<View>(R.id.stvSendGift).performClick()
        app.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
    }

    @Test fun buyAsGift() {
        app.login()
        val goods = app.start(GoodsDetailsActivity::class.java, Intent(app.context, GoodsDetailsActivity::class.java).putExtra("goods_id", "8"))
        goods.findViewById<View>(R.id.tv_send_gift).performClick()
        val buy = app.start(BoughtGiftActivity::class.java, app.next(goods))
        assertEquals("少儿书法入门", buy.findViewById<TextView>(R.id.tvCourseTitle).text.toString())
        buy.npCount.getChildAt(0).performClick()
        assertEquals("最少购买1份", app.toast())
        repeat(2) { buy.npCount.getChildAt(2).performClick() }
        assertEquals("297.00", buy.tvTotalPrice.text.toString())
        (buy.npCount.getChildAt(1) as EditText).run { setText("1001"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        assertEquals("最多一次购买1000份" to 3, app.toast() to buy.npCount.value)
        buy.findViewById<View>(R.id.stvSendGift).performClick()
        app.waitFor { shadowOf(buy).peekNextStartedActivity() != null }
        val order = app.next(buy)!!.extras!!.getParcelable<DataImmadiateBuy>("parcelable_datas")!!
        val prime = app.db.find("giftPrimes", "giftPrimeId", order.giftPrimeId)!!
        assertEquals(listOf("8", "3", "N"), listOf("goodsId", "giftNum", "status").map { prime.get(it).asString })

        fun View.tap(t: String): Boolean = if (this is TextView && text == t) performClick() else
            this is ViewGroup && (0 until childCount).any { getChildAt(it).tap(t) }
        buy.toolBar.tap("赠礼指南")
        val guide = app.start(GiftInstructionsActivity::class.java, app.next(buy))
        assertTrue(app.showsText(guide, "支付成功后挑选礼物卡片"))
        assertTrue(app.waitFor { guide.findViewById<android.support.v7.widget.RecyclerView>(R.id.rvListGuess).childCount > 0 })
    }

    @Test fun giftDetailAndSend() {
        app.login()
        val detail = app.start(GiftDetailActivity::class.java, Intent(app.context, GiftDetailActivity::class.java).putExtra("gift.prime.id", "1"))
        app.waitFor { app.showsText(detail, "阿高") }
        assertTrue(app.texts(detail.window.decorView).containsAll(listOf("少儿书法入门", "x 3", "您有 2 份礼物未被领取", "阿高")))
        detail.findViewById<View>(R.id.stvSendGift).performClick()
        assertEquals("1", app.next(detail)!!.getStringExtra("gift.prime.id"))

        val s = send()
        s.npChoseNum.setValue(3)
        assertEquals("最多只能赠送2份", app.toast())
        s.npChoseNum.setValue(2)
        val ri = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.tencent.mm"; name = "Share" } }
        shadowOf(app.context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), ri)
        share(s)
        val uuid = app.db.rows("giftShares").last().get("uuid").asString
        val sheet = shadowOf(s).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(sheet.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("receiveGift?id=1&uuid=$uuid"))
        assertEquals("分享成功" to true, app.toast() to s.isFinishing)
        assertEquals("0", app.db.find("giftPrimes", "giftPrimeId", "1")!!.get("residueNum").asString)

        val none = send()
        assertEquals("您的礼物被领完啦" to View.GONE, none.tvGiftUseNum.text.toString() to none.llSendGift.visibility)
    }

    @Test fun shareErrorKeepsScreen() {
        app.login()
        val s = send()
        val word = s.etGiftWords.text.toString()
        s.tvChangeGiftWord.performClick()
        assertTrue(word != s.etGiftWords.text.toString())
        share(s)
        assertEquals("分享出错" to false, app.toast() to s.isFinishing)
    }
}
