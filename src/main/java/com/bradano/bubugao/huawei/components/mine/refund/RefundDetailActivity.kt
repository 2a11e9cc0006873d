/*
 * Shows the server's details of one refund request for a booking. initParams reads the booking
 * number and refund type from the intent and sets up the goods list. initViewParams then calls
 * loadData, which fetches the detail while a progress dialog is shown; onDialogEnd is called from
 * the callback's completion hook. On success, setupView fills the status header, amount, goods,
 * order number, reason, remark and applicant fields, and for a whole refund also the receiver
 * block. On failure, the error message is shown as a toast.
 */
package com.bradano.bubugao.huawei.components.mine.refund

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.GoodsRvAdapter
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.DataRefundDetail
import com.bradano.bubugao.huawei.bean.OrderInfo
import com.bradano.bubugao.huawei.config.RefundStatus
import com.bradano.bubugao.huawei.config.RefundType
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.bradano.bubugao.huawei.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_refund_detail.*
import retrofit2.Call
import retrofit2.Response

class RefundDetailActivity : ToolbarActivity() {
    /**
     * Kept as the string from the intent and parsed to an int in setupView, where it is compared
     * with RefundType codes.
     */
    private lateinit var refundType: String
    /**
     * Backing list shared with goodsRvAdapter. It is changed in place, so the adapter sees the new
     * rows once notifyDataSetChanged is called.
     */
    private val goodsList = mutableListOf<OrderInfo>()
    private lateinit var goodsRvAdapter: GoodsRvAdapter
    private lateinit var bookingNo:String
    override fun getLayoutId(): Int {
        return R.layout.activity_refund_detail
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.refund_detail_text)
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun initParams(savedInstanceState: Bundle?) {
        bookingNo = intent.getStringExtra("bookingNo")
        refundType = intent.getStringExtra("refund_type")
        initList()
    }

    override fun initViewParams() {
        loadData()
    }

    override fun loadData() {
        onDialogStart()
        RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
            .getRefundDetail(bookingNo).enqueue(object : ServerCallback<DataRefundDetail>(this) {
                override fun success(
                    call: Call<BaseBean<DataRefundDetail>>,
                    response: Response<BaseBean<DataRefundDetail>>
                ) {
                    setupView(response.body()!!.data)
                }

                override fun fail(call: Call<BaseBean<DataRefundDetail>>, t: Throwable) {
                    ToastUtil.showToast(this@RefundDetailActivity, t.message)
                }

                override fun completion() {
                    onDialogEnd()
                }
            })
    }


    private fun setupView(detail: DataRefundDetail) {
        // refundStatus arrives as a string. A status that matches none of the three codes leaves
        // the icon and text as laid out, and a non-numeric one makes parseInt throw
        // NumberFormatException.
        when (Integer.parseInt(detail.refundStatus)) {
            RefundStatus.WAIT_TO_CHECK.code -> {
                Glide.with(this).load(R.mipmap.ic_wait_for_check_status)
                    .into(layout_order_status.findViewById<ImageView>(R.id.iv_status))
                layout_order_status.findViewById<TextView>(R.id.tv_status).text = RefundStatus.WAIT_TO_CHECK.value
            }
            RefundStatus.CHECK_SUCCESS.code -> {
                Glide.with(this).load(R.mipmap.ic_check_success_status)
                    .into(layout_order_status.findViewById<ImageView>(R.id.iv_status))
                layout_order_status.findViewById<TextView>(R.id.tv_status).text = RefundStatus.CHECK_SUCCESS.value
                // The extra green text is shown only for CHECK_SUCCESS. The other branches leave
                // tv_green's visibility as the layout sets it.
                tv_green.visibility = View.VISIBLE
            }
            RefundStatus.REFUND_SUCCESS.code -> {
                Glide.with(this).load(R.mipmap.ic_refund_success_status)
                    .into(layout_order_status.findViewById<ImageView>(R.id.iv_status))
                layout_order_status.findViewById<TextView>(R.id.tv_status).text = RefundStatus.REFUND_SUCCESS.value
            }
        }
        //退款金额
        tv_refund_money.text = String.format(resources.getString(R.string.price_text),detail.refundAmt)

        //商品列表
        goodsList.addAll(detail.orderInfo)
        // addAll appends to goodsList, so the list matches detail.orderInfo only while it starts
        // empty. notifyDataSetChanged then redraws every row.
        goodsRvAdapter.notifyDataSetChanged()


        tv_order_sn.text = detail.bookingNo

        //退款原因
        tv_refund_reason.text = detail.reason

        //退款说明
        tv_refund_desc.text = if (TextUtils.isEmpty(detail.remark)) "无" else detail.remark

        tv_apply_refund_time.text = detail.applyTime
        tv_user_name.text = detail.cusName
        tv_phone.text = detail.cusMobile
        // The receiver name, phone, postcode and address are filled and shown only for REFUND_ALL.
        // For any other type, layout_receiver_info keeps the visibility the layout gives it.
        if (Integer.parseInt(refundType) == RefundType.REFUND_ALL.code) {
            layout_receiver_info.visibility = View.VISIBLE
            layout_receiver_info.findViewById<TextView>(R.id.tv_receiver_name).text = detail.receiver
            layout_receiver_info.findViewById<TextView>(R.id.tv_receiver_phone).text = detail.mobile
            layout_receiver_info.findViewById<TextView>(R.id.tv_receiver_post_code).text = detail.postcode
            layout_receiver_info.findViewById<TextView>(R.id.tv_receiver_address).text = detail.address
        }
    }

    /**
     * Binds goodsList to the product RecyclerView with a vertical LinearLayoutManager. It must run
     * before setupView, which calls notifyDataSetChanged on the lateinit goodsRvAdapter.
     */
    private fun initList() {
        goodsRvAdapter = GoodsRvAdapter(this, R.layout.item_product, goodsList)
        rv_product.layoutManager = LinearLayoutManager(this)
        rv_product.adapter = goodsRvAdapter
    }

    private fun checkHasBook(list: MutableList<OrderInfo>) {
        for (orderInfo in list) {
        }
    }
}
