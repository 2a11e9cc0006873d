/*
 * Robolectric test of the mine tab for a logged-in user. It reads the profile figures, then
 * changes the nick in the stub db and posts the update_mine_info bus event to see the tab reload.
 * It then checks which activity each entry opens and the order type each order entry sends.
 */
package com.bradano.bubugao.huawei.components.mine

import android.view.View
import com.bradano.bubugao.huawei.*
import com.bradano.bubugao.huawei.eventbus.*
import kotlinx.android.synthetic.main.fragment_mine.*
import org.junit.Assert.*
import org.junit.*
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
        // Counts are shown above their labels with a line break between them, as in "82\n积分".
        assertTrue(app.texts(main.window.decorView).containsAll(listOf("会员码：BBG10001", "82\n积分", "2\n优惠券", "2\n待评价", "9")))
        app.db.find("users", "memId", "1")!!.addProperty("nick", "大步")
        EventBusManager.getInstance().post(BusEvent().apply { mTarget = "update_mine_info" })
        assertTrue(app.waitFor { app.showsText(main, "大步") })

        // Drains every earlier started intent first: generateSequence stops at the first null and
        // count forces the whole sequence. The intent read after the click is therefore this
        // click's own.
        fun opens(v: View) = generateSequence { app.next(main) }.count().let { v.performClick(); app.next(main)!! }
        mapOf(main.rl_person_info to "PersonInfo", main.tv_score_num to "MyScore", main.tv_coupon_num to "MyCoupon",
            main.tv_collection_num to "Collection", main.ll_message to "MyMessage", main.tv_comment to "MyComment",
            main.tv_refund to "RefundList", main.tv_play_history to "PlayHistory", main.tv_shop_car to "ShopCar",
            main.tv_setting to "Setting").forEach { (v, name) -> assertTrue(name, opens(v).component!!.className.endsWith(".${name}Activity")) }
        // All orders sends type 0, and the third status entry sends type 3.
        assertEquals(0, opens(main.ll_all_order).getIntExtra("type", -1))
        opens(main.ll_order_status.getChildAt(2)).run { assertTrue(component!!.className.endsWith(".OrderListActivity")); assertEquals(3, getIntExtra("type", -1)) }
    }
}
