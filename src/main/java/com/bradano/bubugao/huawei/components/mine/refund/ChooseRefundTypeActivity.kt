/*
 * Lets the user pick one of two refund kinds for an order, then passes the order data it was
 * started with on to ApplyRefundActivity. initParams copies the booking number, grand total and
 * parcelled order list out of the launching intent. initViewParams makes the activity the click
 * listener of both option layouts. onClick maps the tapped layout to a RefundType code and starts
 * the next screen with that code and the same three extras under the same keys.
 */
package com.bradano.bubugao.huawei.components.mine.refund

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.toolbar.ToolbarActivity
import com.bradano.bubugao.huawei.bean.OrderInfo
import com.bradano.bubugao.huawei.config.RefundType

class ChooseRefundTypeActivity : ToolbarActivity(), View.OnClickListener {
    /**
     * Filled by initParams and passed on unchanged in onClick, so onClick relies on initParams
     * having run first.
     */
    private lateinit var orderList: ArrayList<OrderInfo>
    private lateinit var bookingNo: String
    private lateinit var grandTtl: String
    override fun getLayoutId(): Int {
        return R.layout.activity_choose_refund_type
    }

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.apply_after_sale_text)
    }

    override fun getToolBarId(): Int {
        return R.id.toolbar
    }

    override fun initParams(savedInstanceState: Bundle?) {
        bookingNo = intent.getStringExtra("bookingNo")
        grandTtl = intent.getStringExtra("grandTtl")
        orderList =
            intent.getParcelableArrayListExtra("order_info")
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initViewParams() {
        findViewById<ConstraintLayout>(R.id.cl_refund_of_all).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_refund_of_money).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only the two option layouts have this listener; any view other than the whole-refund
        // layout, including null, falls to REFUND_MONEY.
        val code = if (v == findViewById<ConstraintLayout>(R.id.cl_refund_of_all)) RefundType.REFUND_ALL.code else RefundType.REFUND_MONEY.code
        startActivity(
            Intent(this, ApplyRefundActivity::class.java)
                .putExtra("refund_type", code)
                .putExtra("bookingNo", bookingNo)
                .putExtra("grandTtl", grandTtl)
                .putParcelableArrayListExtra("order_info", orderList)
        )
    }
}
