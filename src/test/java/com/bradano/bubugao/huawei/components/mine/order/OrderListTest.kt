/*
 * Covers the order screens reached from the mine tab: the list tabs, confirming receipt,
 * cancelling and deleting, the order detail, payment refusals, refunds and publishing a comment.
 * Helpers read the list of the current pager page and lay out each RecyclerView on a tall box so
 * that every row has a holder. rows() renders each row as one string of booking number, status and
 * buttons, which makes whole tabs comparable as lists. The tests change order and refund rows in
 * the stub database directly. They then post EventBus events, or feed activity results back, so
 * that the screens reload.
 */
package com.bradano.bubugao.huawei.components.mine.order

import android.Manifest
import android.app.*
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.*
import com.bradano.bubugao.huawei.*
import com.bradano.bubugao.huawei.components.mine.comment.PublishCommentActivity
import com.bradano.bubugao.huawei.components.mine.refund.*
import com.bradano.bubugao.huawei.eventbus.*
import com.bradano.bubugao.huawei.views.photo.ClipImageActivity
import kotlinx.android.synthetic.main.activity_apply_refund.*
import kotlinx.android.synthetic.main.activity_choose_refund_type.*
import kotlinx.android.synthetic.main.activity_clip_image.*
import kotlinx.android.synthetic.main.activity_delivery_detail.*
import kotlinx.android.synthetic.main.activity_order_detail.*
import kotlinx.android.synthetic.main.activity_publish_comment.*
import kotlinx.android.synthetic.main.activity_refund_detail.*
import kotlinx.android.synthetic.main.activity_refund_list.rv
import kotlinx.android.synthetic.main.activity_vp_with_tab.*
import kotlinx.android.synthetic.main.fragment_mine.*
import kotlinx.android.synthetic.main.item_my_order.view.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** My orders, order detail, delivery, refunds and comments, all reached from the mine tab. */
@RunWith(RobolectricTestRunner::class)
class OrderListTest {
    @get:Rule val app = TestHelper()

    /**
     * Logs in, starts the main activity and selects the mine tab.
     */
    private fun mine() = app.run { login(); start(MainActivity::class.java) }.apply { findViewById<View>(R.id.rb_mine).performClick() }
    /**
     * Type 0 opens all orders. Any other type clicks child type-1 of ll_order_status, so type 1 is
     * the first status entry. The helper then waits for rows, so it cannot be used for a tab that
     * starts empty.
     */
    private fun orders(type: Int) = mine().let { m ->
        (if (type == 0) m.ll_all_order else m.ll_order_status.getChildAt(type - 1)).performClick()
        app.start(OrderListActivity::class.java, app.next(m)).also { o -> app.waitFor { o.rows().isNotEmpty() } }
    }
    /**
     * measure(0, 0) passes an unspecified size, and the layout on a 1080 by 9000 box binds holders
     * for every row that fits. Without it, findViewHolderForAdapterPosition returns null for rows
     * never laid out.
     */
    private fun RecyclerView.row(i: Int) = apply { measure(0, 0); layout(0, 0, 1080, 9000) }.findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Reads the list of whatever page is current, so setting viewPager.currentItem changes what
     * rows() and tap() act on.
     */
    private fun OrderListActivity.list() = (viewPager.adapter as FragmentPagerAdapter).getItem(viewPager.currentItem).view!!.findViewById<RecyclerView>(R.id.rv)
    /** Each row's booking number, status and buttons. */
    private fun OrderListActivity.rows() = (0 until list().adapter!!.itemCount).map { i ->
        list().row(i).run { listOf(tv_booking_no, tv_order_status, tv_btn_left, tv_btn_right).flatMap { app.texts(it) }.joinToString(" ").removePrefix("订单号：BN2024") }
    }
    /**
     * Clicks whichever row button shows the label. first throws when neither button shows it.
     */
    private fun OrderListActivity.tap(i: Int, label: String) = list().row(i).run { listOf(tv_btn_left, tv_btn_right).first { it.text == label }.performClick() }
    /**
     * Asserts that the next started intent targets cls and then starts it. The !! fails when
     * nothing was started.
     */
    private fun <T : Activity> open(from: Activity, cls: Class<T>) = app.start(cls, app.next(from)!!.also { assertEquals(cls.name, it.component!!.className) })
    /**
     * Confirms the most recent AlertDialog, the confirmation that cancel and delete ask for.
     */
    private fun yes() = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    /**
     * The argument is the booking number without its BN2024 prefix, for example 05010001.
     */
    private fun order(no: String) = app.db.find("orders", "bookingNo", "BN2024$no")

    @Test fun tabsAndButtons() {
        val orders = orders(0)
        assertEquals(listOf("我的订单", "全部", "待付款", "待发货", "待收货", "待评价"), app.texts(orders.findViewById(R.id.toolbar)) + app.texts(orders.tabLayout))
        // Rows keep the stub server's order, not booking-number order, which is why 05090001 comes
        // last.
        assertEquals(listOf("05070001 待评价 申请售后 评价", "05060001 已取消 删除订单", "05050001 已完成 删除订单", "05040001 待评价 申请售后 评价",
            "05030001 待收货 查看物流 确认收货", "05020001 待发货", "05010001 待付款 取消订单 立即支付", "05090001 已完成 删除订单"), orders.rows())
        order("05010001")!!.addProperty("orderStatus", "2")
        // Status 2 is changed behind the list's back. Posting update_order_list with message 0
        // makes the list reload, and row 6 then shows the new status and only the refund button.
        EventBusManager.getInstance().post(BusEvent().apply { mTarget = "update_order_list"; mMsg = 0 })
        assertTrue(app.waitFor { orders.rows()[6] == "05010001 待发货 申请退款" })
        orders.findViewById<View>(R.id.iv_back_icon).performClick()
        // The back icon starts MainActivity rather than only finishing.
        assertEquals(MainActivity::class.java.name, app.next(orders)!!.component!!.className)
    }

    @Test fun deliveryReceiveCancelDelete() {
        val orders = orders(3)
        orders.tap(0, "查看物流")
        val delivery = open(orders, DeliveryDetailActivity::class.java)
        assertEquals(listOf("物流状态：运输中", "物流单号：SF1234567890"), listOf(delivery.tv_delivery_status, delivery.tv_delivery_num).map { it.text })
        // Confirming receipt sets status 4, and the row leaves the to-receive tab.
        orders.tap(0, "确认收货")
        app.waitFor { orders.rows().isEmpty() }
        assertEquals("确认收货成功" to "4", app.toast() to order("05030001")!!["orderStatus"].asString)
        orders.viewPager.currentItem = 1
        app.waitFor { orders.rows().size == 1 }
        // Page 1 holds the one unpaid order. Cancelling it sets status 6 and empties the page.
        orders.tap(0, "取消订单"); yes()
        app.waitFor { orders.rows().isEmpty() }
        assertEquals("取消成功" to "6", app.toast() to order("05010001")!!["orderStatus"].asString)
        orders.viewPager.currentItem = 0
        app.waitFor { orders.rows().getOrNull(6) == "05010001 已取消 删除订单" }
        // Deleting the cancelled order from the all tab drops the list from 8 rows to 7 and
        // removes the database row.
        orders.tap(6, "删除订单"); yes()
        app.waitFor { orders.rows().size == 7 }
        assertEquals("删除成功" to null, app.toast() to order("05010001"))
    }

    @Test fun detailDeletes() {
        val orders = orders(0)
        // Row 1 is the cancelled order 05060001. The detail is started for a result, which is read
        // back below.
        orders.list().row(1).performClick()
        val asked = shadowOf(orders).nextStartedActivityForResult.intent
        val detail = app.start(OrderDetailActivity::class.java, asked)
        assertTrue(listOf("已取消", "小步", "《孩子的情绪》", "订单号：BN202405060001", "¥37.90").all { app.showsText(detail, it) })
        assertEquals(View.GONE, detail.tv_btn_cancel.visibility)
        detail.tv_btn_delete.performClick(); yes()
        app.waitFor { detail.isFinishing }
        // Deleting in the detail finishes it with RESULT_OK and removes the order row.
        assertEquals(Activity.RESULT_OK to null, shadowOf(detail).resultCode to order("05060001"))
        // Feeding the detail's result to the list makes it reload, so row 1 becomes the next
        // order.
        shadowOf(orders).receiveResult(asked, Activity.RESULT_OK, shadowOf(detail).resultIntent)
        assertEquals("05050001 已完成 删除订单", orders.rows()[1])
    }

    @Test fun staleStateRefused() {
        app.db.find("goods", "goodsId", "4")!!.addProperty("activeStatus", "N")
        app.db.find("goods", "goodsId", "2")!!.addProperty("activeStatus", "N")
        // Setting 05020001 back to status 1 puts two rows on the unpaid tab: row 0 is 05020001 and
        // row 1 is 05010001.
        order("05020001")!!.addProperty("orderStatus", "1")
        val orders = orders(1)
        orders.tap(0, "立即支付")
        // Each row has goods made inactive above, and the two rows get different refusal messages.
        assertEquals("订单中含已下架商品，无法支付", app.toast())
        orders.tap(1, "立即支付")
        assertEquals("该商品已下架", app.toast())
        // The order is marked paid only in the database. The server then refuses the cancel, the
        // list keeps both rows and the status stays 2.
        order("05010001")!!.addProperty("orderStatus", "2")
        orders.tap(1, "取消订单"); yes()
        app.waitFor { app.toast() == "只能取消待付款的订单" }
        assertEquals(2 to "2", orders.rows().size to order("05010001")!!["orderStatus"].asString)
    }

    @Test fun applyRefund() {
        // refundFlag N on 05020001 makes its row on the to-ship tab offer a refund.
        order("05020001")!!.addProperty("refundFlag", "N")
        val orders = orders(2)
        orders.tap(0, "申请退款")
        assertTrue(app.showsText(open(orders, ApplyRefundActivity::class.java), "退款类型：仅退款"))
        // Page 4 holds two orders awaiting review, and row 0 is 05070001.
        orders.viewPager.currentItem = 4
        app.waitFor { orders.rows().size == 2 }
        orders.tap(0, "申请售后")
        // cl_refund_of_all picks return and refund, which is stored below as refundType 1.
        open(orders, ChooseRefundTypeActivity::class.java).run { cl_refund_of_all.performClick(); open(this, ApplyRefundActivity::class.java) }.run {
            assertTrue(listOf("退款类型：退货退款", "¥297.00", "少儿书法入门").all { app.showsText(this, it) })
            tv_submit_refund.performClick()
            assertEquals("请填写退款原因", app.toast())
            et_refund_reason.setText("孩子不喜欢"); tv_submit_refund.performClick()
            app.waitFor { app.toast() == "申请成功" }
            // A second submit for the same order is refused.
            tv_submit_refund.performClick()
            assertTrue(app.waitFor { app.toast() == "该订单已申请退款" })
        }
        // The newest refunds row records the order, the refund type and the reason typed in.
        assertEquals(listOf("BN202405070001", "1", "孩子不喜欢"), app.db.rows("refunds").last().let { r -> listOf("bookingNo", "refundType", "reason").map { r[it].asString } })
    }

    @Test fun refundListAndDetail() {
        // Type 1 with status 1 is shown on the list as awaiting return after approval.
        app.db.find("refunds", "refundNo", "RF202405020001")!!.run { addProperty("refundType", "1"); addProperty("refundStatus", "1") }
        val main = mine()
        main.tv_refund.performClick()
        val list = open(main, RefundListActivity::class.java)
        assertTrue(listOf("退款编号：RF202405020001", "待退货\n审核通过", "退款类型：退货退款").all { app.showsText(list, it) })
        // tv_white1 on the row opens the refund detail.
        list.rv.row(0).findViewById<View>(R.id.tv_white1).performClick()
        val detail = open(list, RefundDetailActivity::class.java)
        assertTrue(listOf("审核通过", "¥68.00", "《好习惯养成绘本》全10册", "不想要了", "步步高售后部", "518000", "广东省深圳市南山区售后仓库")
            .all { app.showsText(detail, it) })

        // the row reloads in its old view: the buttons and the status colour follow the new state
        fun reload(status: String, shown: String): View {
            app.db.find("refunds", "refundNo", "RF202405020001")!!.addProperty("refundStatus", status)
            EventBusManager.getInstance().post(BusEvent().apply { mTarget = "update_refund_list" })
            app.waitFor { app.showsText(list, shown) }
            return list.rv.row(0)
        }
        // Status 2 leaves only tv_gray visible. Status 0 leaves only tv_white1 visible and draws
        // the status in colorAccent. Because the same row view is reused, each visibility is
        // checked in both directions.
        val done = reload("2", "退款成功")
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(R.id.tv_gray, R.id.tv_white, R.id.tv_white1).map { done.findViewById<View>(it).visibility })
        val waiting = reload("0", "等待审核")
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), listOf(R.id.tv_gray, R.id.tv_white, R.id.tv_white1).map { waiting.findViewById<View>(it).visibility })
        assertEquals(app.context.getColor(R.color.colorAccent), waiting.findViewById<android.widget.TextView>(R.id.tv_refund_status).currentTextColor)
    }

    /**
     * Native graphics mode gives real Bitmap encoding and decoding, which the picture file and the
     * crop screen need.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) fun publishComment() {
        val orders = orders(4)
        orders.tap(1, "评价")
        val publish = open(orders, PublishCommentActivity::class.java)
        publish.tv_publish.performClick()
        assertEquals("请输入评价内容", app.toast())
        // A down touch at 70% of the star bar's width sets the rating, and the stored score later
        // reads 4.
        publish.star_bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, publish.star_bar.width * 0.7f, 1f, 0))
        // With the storage permission already granted, the picker opens without a permission
        // request.
        val shadowApp = shadowOf(app.context as Application).apply { grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE) }
        // The first cell of the image grid is the add-picture cell. Its popup's photo button
        // starts a chooser for a result.
        publish.rv_comment_image.row(0).findViewById<View>(R.id.civ_publish).performClick()
        shadowApp.latestPopupWindow.contentView.findViewById<View>(R.id.btn_photo).performClick()
        // Writes a 320 by 240 PNG to the cache dir, to be returned as the chooser's result.
        val picture = File(app.context.cacheDir, "pic.png").apply { outputStream().use { Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val gallery = shadowOf(publish).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, gallery.action)
        shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val clip = app.start(ClipImageActivity::class.java, shadowOf(publish).nextStartedActivityForResult.intent)  // the rectangle crop
        clip.tv_clip_ok.performClick()
        // Passes the crop screen's result back, which adds the picture to the comment.
        shadowOf(publish).receiveResult(clip.intent, shadowOf(clip).resultCode, shadowOf(clip).resultIntent)
        publish.et_comment_content.setText("讲得很清楚")
        publish.tv_publish.performClick()
        app.waitFor { app.toast() == "评价成功" }
        val comment = app.db.rows("goodsComments").last()
        // The comment stores goods 6, score 4, the typed text and one picture.
        assertEquals(listOf("6", "4", "讲得很清楚", "1"), listOf("goodsId", "score", "content").map { comment[it].asString } + comment["imgInfo"].asJsonArray.size().toString())
        assertEquals("5", order("05040001")!!["orderStatus"].asString)
        // Commenting sets 05040001 to status 5, so only 05070001 stays on the to-review tab.
        assertTrue(app.waitFor { orders.rows() == listOf("05070001 待评价 申请售后 评价") })
    }
}
