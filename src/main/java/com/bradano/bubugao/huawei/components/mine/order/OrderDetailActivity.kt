/*
 * Shows the detail of one order, loaded by bookingNo, and offers cancel or delete according to its
 * status. Both actions ask for confirmation, then go through changeOrder. On success it returns
 * RESULT_OK with the item_position it was started with and closes, so the caller can drop that
 * row. On failure the screen stays open with a toast.
 */
package com.bradano.bubugao.huawei.components.mine.order

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.GoodsRvAdapter
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.DataOrderDetail
import com.bradano.bubugao.huawei.bean.OrderInfo
import com.bradano.bubugao.huawei.config.OrderStatus
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_order_detail.*
import retrofit2.Call
import retrofit2.Response

/**
 * 订单详情：取消或删除订单后以 RESULT_OK 返回 item_position，列表移除该行
 */
class OrderDetailActivity : ToolbarActivity(), View.OnClickListener {
    private lateinit var service: RetrofitService
    private lateinit var bookingNo: String
    /**
     * Optional and passed back unchanged; null if the caller gave none.
     */
    private var itemPosition: String? = null
    private val goodsList = mutableListOf<OrderInfo>()
    private lateinit var goodsRvAdapter: GoodsRvAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_order_detail
    }

    override fun getToolBarId(): Int {
        return R.id.title_bar
    }

    override fun getToolBarTitle(): String {
        return "订单详情"
    }

    override fun initParams(savedInstanceState: Bundle?) {
        // bookingNo is required; !! throws if it is missing.
        bookingNo = intent.getStringExtra("bookingNo")!!
        itemPosition = intent.getStringExtra("item_position")
        service = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        // The adapter gets goodsList, which setupView fills later.
        goodsRvAdapter = GoodsRvAdapter(this, R.layout.item_product, goodsList)
    }

    override fun initViewParams() {
        rv_product.layoutManager = LinearLayoutManager(this)
        rv_product.isNestedScrollingEnabled = false
        rv_product.adapter = goodsRvAdapter
        tv_btn_cancel.setOnClickListener(this)
        tv_btn_delete.setOnClickListener(this)
        loadData()
    }

    /**
     * One request fills the whole page through setupView; the dialog opened here closes in
     * completion.
     */
    override fun loadData() {
        onDialogStart()
        service.getOrderDetail(bookingNo).enqueue(object : ServerCallback<DataOrderDetail>(this) {
            override fun success(call: Call<BaseBean<DataOrderDetail>>, response: Response<BaseBean<DataOrderDetail>>) {
                setupView(response.body()!!.data)
            }

            override fun fail(call: Call<BaseBean<DataOrderDetail>>, t: Throwable) {
                ToastUtil.showToast(this@OrderDetailActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }

    private fun setupView(detail: DataOrderDetail) {
        tv_order_status.text = detail.orderStatusName
        // An order with no receiver name hides the address block; TextUtils.isEmpty treats null as
        // empty too.
        if (TextUtils.isEmpty(detail.cname)) {
            ll_address_info.visibility = View.GONE
        } else {
            ll_address_info.visibility = View.VISIBLE
            tv_receiver_name.text = detail.cname
            tv_receiver_phone.text = detail.cmobile
            tv_receiver_address.text = detail.address
        }
        // goodsList is cleared and refilled, so a second load replaces the goods rather than
        // doubling them.
        goodsList.clear()
        goodsList.addAll(detail.orderInfo)
        goodsRvAdapter.setBindList(goodsList)
        tv_booking_no.text = "订单号：" + detail.bookingNo
        tv_create_time.text = "下单时间：" + detail.createTime
        tv_goods_total.text = String.format(getString(R.string.price_text), detail.goodsTtl)
        tv_freight.text = String.format(getString(R.string.price_text), detail.freight)
        // The coupon amount is formatted like the others and prefixed with a minus sign.
        tv_coupon_price.text = "-" + String.format(getString(R.string.price_text), detail.couponAmt)
        tv_total_price.text = String.format(getString(R.string.price_text), detail.grandTtl)
        // Only an unpaid order can be cancelled, and only a finished or cancelled one deleted.
        tv_btn_cancel.visibility = if (detail.orderStatus == OrderStatus.WAIT_TO_PAY.code.toString()) View.VISIBLE else View.GONE
        // orderStatus is compared as text, so the codes are turned into strings first, e.g. "5"
        // for FINISHED and "6" for CANCELED; any other status hides delete.
        tv_btn_delete.visibility = if (detail.orderStatus == OrderStatus.FINISHED.code.toString()
                || detail.orderStatus == OrderStatus.CANCELED.code.toString()) View.VISIBLE else View.GONE
    }

    /**
     * Buttons are matched by view identity, and each shows a yes/no dialog first.
     */
    override fun onClick(v: View?) {
        when (v) {
            // The cancel Call is built only when 是 is pressed, so pressing 否 sends nothing.
            tv_btn_cancel -> AlertDialog.Builder(this)
                .setMessage("确认取消订单？")
                .setPositiveButton("是") { _, _ -> changeOrder(service.cancelOrder(bookingNo), "取消成功") }
                .setNegativeButton("否", null)
                .create().show()
            tv_btn_delete -> AlertDialog.Builder(this)
                .setMessage("确认删除订单？")
                .setPositiveButton("是") { _, _ -> changeOrder(service.deleteOrder(bookingNo), "删除成功") }
                .setNegativeButton("否", null)
                .create().show()
        }
    }

    /**
     * Shared by cancel and delete: call is the prepared request, and tips is the toast shown when
     * it succeeds.
     */
    private fun changeOrder(call: Call<BaseBean<Any>>, tips: String) {
        onDialogStart()
        call.enqueue(object : ServerCallback<Any>(this) {
            override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                ToastUtil.showToast(this@OrderDetailActivity, tips)
                val replyIntent = Intent()
                // The position goes back as the same String extra it arrived as.
                replyIntent.putExtra("item_position", itemPosition)
                setResult(Activity.RESULT_OK, replyIntent)
                finish()
            }

            override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                ToastUtil.showToast(this@OrderDetailActivity, t.message)
            }

            override fun completion() {
                onDialogEnd()
            }
        })
    }
}
