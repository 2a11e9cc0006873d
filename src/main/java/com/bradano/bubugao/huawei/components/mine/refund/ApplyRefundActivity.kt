/*
 * Shows an order's goods and total, takes a refund reason and an optional remark, and submits a
 * refund request for bookingNo with the given refund type. On success it tells the refund list to
 * reload. It then calls ExitUtils with the order list, 1000 and FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.bradano.bubugao.huawei.components.mine.refund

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
import com.bradano.bubugao.huawei.bean.OrderInfo
import com.bradano.bubugao.huawei.components.mine.order.OrderListActivity
import com.bradano.bubugao.huawei.config.RefundType
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ExitUtils
import com.bradano.bubugao.huawei.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_apply_refund.*
import retrofit2.Call
import retrofit2.Response

/**
 * 申请退款：从订单列表进入时为仅退款，从选择售后类型进入时带 refund_type
 */
class ApplyRefundActivity : ToolbarActivity(), View.OnClickListener {
    private lateinit var bookingNo: String
    /**
     * Shown as the refund amount only; it is not sent with the request.
     */
    private lateinit var grandTtl: String
    private var orderList: MutableList<OrderInfo> = mutableListOf()
    /**
     * Defaults to code 0 of 仅退款; initParams replaces it with refund_type when that extra is
     * present.
     */
    private var refundType = RefundType.REFUND_MONEY.code

    override fun getLayoutId(): Int {
        return R.layout.activity_apply_refund
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.apply_refund_text)
    }

    override fun initParams(savedInstanceState: Bundle?) {
        bookingNo = intent.getStringExtra("bookingNo")!!
        grandTtl = intent.getStringExtra("grandTtl")!!
        // order_info must be a parcelable OrderInfo list; !! throws when it is absent, as for
        // bookingNo and grandTtl.
        orderList = intent.getParcelableArrayListExtra<OrderInfo>("order_info")!!
        refundType = intent.getIntExtra("refund_type", RefundType.REFUND_MONEY.code)
    }

    override fun initViewParams() {
        rv_product.layoutManager = LinearLayoutManager(this)
        rv_product.adapter = GoodsRvAdapter(this, R.layout.item_product, orderList)
        // Only code 1 shows the 退货退款 label; any other code, the default 0 included, shows 仅退款.
        val type = if (refundType == RefundType.REFUND_ALL.code) RefundType.REFUND_ALL else RefundType.REFUND_MONEY
        tv_refund_type.text = String.format(resources.getString(R.string.refund_type_text1), type.value)
        // The total is formatted through price_text like the other amounts.
        tv_refund_money.text = String.format(resources.getString(R.string.price_text), grandTtl)
        tv_submit_refund.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The reason is required after trimming; the remark may be empty.
        val reason = et_refund_reason.text.toString().trim()
        if (TextUtils.isEmpty(reason)) {
            ToastUtil.showToast(this, "请填写退款原因")
            return
        }
        applyRefund(reason, et_refund_remark.text.toString().trim())
    }

    private fun applyRefund(reason: String, remark: String) {
        onDialogStart()
        // refundType goes as text, e.g. "1" for 退货退款.
        RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
            .applyRefund(bookingNo, refundType.toString(), reason, remark)
            .enqueue(object : ServerCallback<Any>(this) {
                override fun success(call: Call<BaseBean<Any>>, response: Response<BaseBean<Any>>) {
                    ToastUtil.showToast(this@ApplyRefundActivity, "申请成功")
                    val busEvent = BusEvent()
                    // RefundListActivity reloads on this target while it is registered.
                    busEvent.mTarget = "update_refund_list"
                    EventBusManager.getInstance().post(busEvent)
                    // Back to the order list, which is made again with the refund applied for.
                    ExitUtils.exitDelayWithFlags(this@ApplyRefundActivity, OrderListActivity::class.java, 1000,
                            Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }

                override fun fail(call: Call<BaseBean<Any>>, t: Throwable) {
                    ToastUtil.showToast(this@ApplyRefundActivity, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }
}
