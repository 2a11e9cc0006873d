/*
 * Covers order confirmation and the address book. pick() carries out a startActivityForResult
 * round trip by hand: it starts the screen the caller asked for, runs the given actions on it and
 * hands its result back to the caller's shadow. confirmOrder goes from buy now through the address
 * and coupon choices to submit, then compares the pay intent with the saved order. addresses first
 * edits the server's rows so the default, district and region data are known. It then walks
 * through adding, validating, editing, a refused save, setting the default and deleting, each step
 * relying on the list order the previous one left.
 */
package com.bradano.bubugao.huawei.components.category

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bradano.bubugao.huawei.*
import com.bradano.bubugao.huawei.components.order.ChooseCouponActivity
import kotlinx.android.synthetic.main.activity_choose_coupon.*
import kotlinx.android.synthetic.main.activity_edit_book_order.*
import kotlinx.android.synthetic.main.activity_goods_details.*
import kotlinx.android.synthetic.main.activity_receive_address.*
import kotlinx.android.synthetic.main.activity_update_receive_address.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.jsonOf

@RunWith(RobolectricTestRunner::class)
class OrderConfirmTest {
    @get:Rule val app = TestHelper()

    /**
     * Laying out on a 1080×4000 px area gives view holders to rows below the screen.
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !!
     * turns that into a failure.
     */
    private fun RecyclerView.row(i: Int) = apply { measure(0, 0); layout(0, 0, 1080, 4000) }.findViewHolderForAdapterPosition(i)!!.itemView
    private fun RecyclerView.tap(i: Int, id: Int) = row(i).findViewById<View>(id).performClick()
    /**
     * A row's name is its first visible text.
     */
    private fun AddReceiveAddressActivity.names() = (0 until listReceive.adapter!!.itemCount).map { app.texts(listReceive.row(it))[0] }
    /** Opens the screen [from] asked a result of, lets [act] work on it and hands its result back. */
    private fun <T : Activity> pick(from: Activity, cls: Class<T>, act: T.() -> Unit) {
        // Takes the last recorded for-result start; this throws if from never asked for a result.
        val asked = shadowOf(from).nextStartedActivityForResult.intent
        val picker = app.start(cls, asked).apply(act)
        // The picker's recorded result code and intent are delivered to from, as they would be
        // once the picker finishes.
        shadowOf(from).receiveResult(asked, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }
    /**
     * The wait's result is not checked, so a save that fails shows up only in later assertions.
     */
    private fun UpdateReceiveAddressActivity.save() { tvSaveAddress.performClick(); app.waitFor { isFinishing } }

    @Test fun confirmOrder() {
        app.login()
        // Setting coupon 2's couConAmt to 76 lets the order's ¥76.00 total qualify for it.
        // Choosing it later brings the total to ¥71.00 and saves couponSeq 2.
        app.db.find("coupons", "seq", "2")!!.addProperty("couConAmt", "76")
        val goods = app.start(GoodsDetailsActivity::class.java, Intent(app.context, GoodsDetailsActivity::class.java).putExtra("goods_id", "1"))
        goods.tv_buy_now.performClick()
        // peek rather than next, so the intent stays queued for app.next below.
        app.waitFor { shadowOf(goods).peekNextStartedActivity() != null }
        val order = app.start(EditBookOrderActivity::class.java, app.next(goods))
        // Besides the goods name, the screen must show the default address's name, the usable
        // coupon count and the ¥76.00 total.
        assertTrue(listOf("《好习惯养成绘本》全10册", "小步", "2张可用", "¥76.00").all { app.showsText(order, it) })
        order.rl_address_container.performClick()
        // Waits for both addresses to load, then picks the second row.
        pick(order, AddReceiveAddressActivity::class.java) { app.waitFor { names().size == 2 }; listReceive.tap(1, R.id.itemContainer) }
        assertEquals("浙江省杭州市西湖区文三路88号", order.tv_receiver_address.text)
        order.rl_coupon_container.performClick()
        pick(order, ChooseCouponActivity::class.java) {
            // The first coupon is refused with a toast and the picker stays open; the second one
            // is accepted and returned.
            list_choose_coupon.tap(0, R.id.item_container)
            assertEquals("您的订单总额不符合条件", app.toast())
            list_choose_coupon.tap(1, R.id.item_container)
        }
        // Coupon 2 takes the total from 76.00 down to 71.00.
        assertEquals("¥71.00", order.tv_total_price.text)
        order.tv_submit_order.performClick()
        app.waitFor { shadowOf(order).peekNextStartedActivity() != null }
        val pay = app.next(order)!!
        val saved = app.db.rows("orders").last()
        // A plain purchase passes the saved order's paymentSn and the 71.00 total, and no gift
        // prime id.
        assertEquals(listOf("PayOrderActivity", saved["paymentSn"].asString, "71.00", null), listOf(pay.component!!.className.substringAfterLast('.'),
            pay.getStringExtra("paymentSn"), pay.getStringExtra("grandTtl"), pay.getStringExtra("gift.prime.id")))
        // The name and the coupon seq are joined, so a single check shows that the order saved
        // both the picked address and coupon 2.
        assertEquals("步妈妈2", saved["address"].asJsonObject["cname"].asString + saved["couponSeq"].asString)
    }

    @Test fun addresses() {
        // Address seq 2 becomes the only default, so it is listed first.
        app.db.rows("addresses").forEach { it.addProperty("defaultFlag", if (it["seq"].asString == "2") "Y" else "N") }
        // Address 1 gets a district and addressId ids, so its edit form has to restore the city
        // and district from them.
        app.db.find("addresses", "seq", "1")!!.run { addProperty("district", "福田区"); addProperty("addressId", "2,22,222") }
        app.db.insert("regions", jsonOf("region_id" to "33", "region_name" to "舟山市", "parentId" to "3"))  // a city without districts
        app.login()
        val list = app.start(AddReceiveAddressActivity::class.java)
        assertEquals(listOf("步妈妈", "小步"), list.names())
        app.server.stop()  // the regions don't load
        list.tv_add_address.performClick()
        // With the regions not loaded no area is chosen, so the save is refused with a toast even
        // though all text fields are filled.
        pick(list, UpdateReceiveAddressActivity::class.java) {
            listOf(et_user_name, et_phone, et_address_detail).forEach { it.setText("1") }
            tvSaveAddress.performClick()
            assertEquals("请选择所在地区", app.toast())
        }
        // The server is back, so the second form loads the regions.
        app.server.start()
        list.tv_add_address.performClick()
        pick(list, UpdateReceiveAddressActivity::class.java) {
            // Each pass saves once, expects the toast for the first empty field, then fills that
            // field; after three passes all three fields are filled.
            for ((text, toast) in listOf("阿步" to "请输入姓名", "13600136000" to "请输入手机号", "解放路2号" to "请输入详细地址")) {
                tvSaveAddress.performClick(); assertEquals(toast, app.toast())
                listOf(et_user_name, et_phone, et_address_detail).first { it.text.isEmpty() }.setText(text)
            }
            // Districts must have loaded before the province can be changed.
            app.waitFor { sp_district.adapter.count > 0 }
            // Picking province 1 is expected to list a city whose only district is the one waited
            // for below.
            sp_province.setSelection(1)
            app.waitFor { app.texts(sp_district.adapter.getView(0, null, sp_district)) == listOf("西湖区") }
            app.settle()
            // City position 2 is the inserted city that has no districts, so the district list
            // empties.
            sp_city.setSelection(2)
            app.waitFor { sp_district.adapter.isEmpty }
            save()
        }
        // With no district, the saved addressId ends in 0: province 3, city 33, no district.
        assertEquals("浙江省舟山市3,33,0", app.db.rows("addresses").last().let { it["province"].asString + it["city"].asString + it["addressId"].asString })
        // Row 1 is address 1 now that seq 2 is the default, so this opens its edit form.
        list.listReceive.tap(1, R.id.tv_update_address)
        pick(list, UpdateReceiveAddressActivity::class.java) {
            assertTrue(app.waitFor { sp_district.selectedView?.let { app.texts(it) } == listOf("福田区") })
            app.settle()  // replies still on their way keep the stored city and district
            assertEquals(listOf("深圳市", "福田区"), listOf(sp_city, sp_district).flatMap { app.texts(it.selectedView) })
            val address = app.db.find("addresses", "seq", "1")!!
            address.addProperty("memId", "2")  // no longer this user's on the server: not saved
            tvSaveAddress.performClick()
            assertTrue(app.waitFor { app.toast() == "收货地址不存在" })
            // A refused save keeps the form open.
            assertFalse(isFinishing)
            address.addProperty("memId", "1")
            et_user_name.setText("大步"); save()
        }
        // The edit kept the stored region ids unchanged.
        assertEquals("2,22,222", app.db.find("addresses", "seq", "1")!!["addressId"].asString)
        // The renamed address keeps its place, and the address added earlier comes last.
        assertEquals(listOf("步妈妈", "大步", "阿步"), list.names())
        // Making row 2 the default reorders the list as the server now returns it.
        list.listReceive.tap(2, R.id.cb_default)
        app.waitFor { list.names() == listOf("阿步", "大步", "步妈妈") }
        // Clearing older toasts means the wait below can only match a toast shown after the
        // delete.
        ShadowToast.reset()
        list.listReceive.tap(0, R.id.tv_delete_address)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(app.waitFor { list.names() == listOf("大步", "步妈妈") && app.toast() == "设置默认地址成功！" })  // the next one is the default
        // Only this user's two remaining rows are compared, and the first of them is now the
        // default.
        assertEquals(listOf("大步Y", "步妈妈N"), app.db.rows("addresses").filter { it["memId"].asString == "1" }.map { it["cname"].asString + it["defaultFlag"].asString })
        app.db.remove("addresses", app.db.find("addresses", "seq", "2")!!)  // gone from the server: the list stays
        list.listReceive.tap(1, R.id.cb_default)
        assertTrue(app.waitFor { app.toast() == "收货地址不存在" })
        assertEquals(listOf("大步", "步妈妈"), list.names())
    }
}
