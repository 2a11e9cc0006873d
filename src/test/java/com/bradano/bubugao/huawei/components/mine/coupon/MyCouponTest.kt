/*
 * Opens the coupon screen from the mine tab and claims the one coupon that can be claimed. It
 * checks that the stub database moves that coupon into group 1. It then reads the action labels on
 * the expired, used and usable tabs. Using a coupon ends the screen and returns to the main tab.
 */
package com.bradano.bubugao.huawei.components.mine.coupon

import android.view.View
import android.widget.RadioButton
import com.bradano.bubugao.huawei.*
import kotlinx.android.synthetic.main.activity_my_coupon.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.str

@RunWith(RobolectricTestRunner::class)
class MyCouponTest {
    @get:Rule val app = TestHelper()

    @Test fun claimAndGroups() {
        app.login()
        val main = app.start(MainActivity::class.java)
        main.findViewById<View>(R.id.rb_mine).performClick()
        main.findViewById<View>(R.id.tv_coupon_num).performClick()
        val coupons = app.opened(main, MyCouponActivity::class.java)
        // Takes the last text of each row, which is its action button.
        fun labels() = (0 until coupons.rv.childCount).map { app.texts(coupons.rv.getChildAt(it)).last() }
        assertTrue(app.waitFor { labels() == listOf("领取") })
        assertTrue(app.texts(coupons.rv).contains("20"))
        coupons.rv.getChildAt(0).findViewById<View>(R.id.tv_use_voucher).performClick()
        // Once the only claimable coupon is taken, the list is empty and the no-data layout shows.
        assertTrue(app.waitFor { coupons.layout_no_layout.visibility == View.VISIBLE })
        assertEquals("领取成功", app.toast())
        assertEquals("1", app.db.find("coupons", "seq", "3")!!.str("couponGrp"))

        // Tab 1 comes last so that the tap that follows acts on a usable coupon.
        for ((tab, expected) in listOf(2 to listOf("已过期"), 3 to listOf("已使用"), 1 to listOf("使用", "使用", "使用"))) {
            coupons.tabLayout.getTabAt(tab)!!.select()
            assertTrue(app.waitFor { labels() == expected })
        }
        coupons.rv.getChildAt(0).findViewById<View>(R.id.tv_use_voucher).performClick()
        app.settle()
        assertTrue(coupons.isFinishing)
        // Using a coupon finishes this screen and leaves the main activity on its home tab.
        assertTrue(main.findViewById<RadioButton>(R.id.rb_main).isChecked)
    }
}
