package com.bradano.bubugao.huawei.components.mine

import android.view.View
import com.bradano.bubugao.huawei.MainActivity
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.TestHelper
import com.bradano.bubugao.huawei.components.course.PlayHistoryActivity
import com.bradano.bubugao.huawei.components.home.ShopCarActivity
import com.bradano.bubugao.huawei.components.mine.collection.CollectionActivity
import com.bradano.bubugao.huawei.components.mine.comment.MyCommentActivity
import com.bradano.bubugao.huawei.components.mine.coupon.MyCouponActivity
import com.bradano.bubugao.huawei.components.mine.message.MyMessageActivity
import com.bradano.bubugao.huawei.components.mine.order.OrderListActivity
import com.bradano.bubugao.huawei.components.mine.refund.RefundListActivity
import com.bradano.bubugao.huawei.components.mine.score.MyScoreActivity
import com.bradano.bubugao.huawei.components.mine.setting.SettingActivity
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import kotlinx.android.synthetic.main.fragment_mine.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MineTest {
    @get:Rule val app = TestHelper()

    @Test fun mineTab() {
        app.login()
        val main = app.start(MainActivity::class.java)
        main.findViewById<View>(R.id.rb_mine).performClick()
        app.waitFor { app.showsText(main, "小步") }
        assertTrue(app.texts(main.window.decorView).containsAll(listOf("会员码：BBG10001", "82\n积分", "2\n优惠券", "2\n待评价", "9")))

        app.db.find("users", "memId", "1")!!.addProperty("nick", "大步")
        EventBusManager.getInstance().post(BusEvent().apply { mTarget = "update_mine_info" })
        assertTrue(app.waitFor { app.showsText(main, "大步") })

        val opens = mapOf(main.rl_person_info to PersonInfoActivity::class.java, main.tv_score_num to MyScoreActivity::class.java,
            main.tv_coupon_num to MyCouponActivity::class.java, main.tv_collection_num to CollectionActivity::class.java,
            main.ll_message to MyMessageActivity::class.java, main.tv_comment to MyCommentActivity::class.java,
            main.tv_refund to RefundListActivity::class.java, main.tv_play_history to PlayHistoryActivity::class.java,
            main.tv_shop_car to ShopCarActivity::class.java, main.tv_setting to SettingActivity::class.java)
        opens.forEach { (view, cls) ->
            while (app.next(main) != null) {}
            view.performClick()
            assertEquals(cls.name, app.next(main)!!.component!!.className)
        }
        main.ll_all_order.performClick()
        assertEquals(0, app.next(main)!!.getIntExtra("type", -1))
        main.ll_order_status.getChildAt(2).performClick()
        app.next(main)!!.run { assertEquals(OrderListActivity::class.java.name, component!!.className); assertEquals(3, getIntExtra("type", -1)) }
    }
}
