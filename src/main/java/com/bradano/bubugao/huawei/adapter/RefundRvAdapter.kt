/*
 * Binds one refund record per row. Each row gets the refund number, time and refund type, a status
 * label with its colour, the action buttons that suit that status, and a nested list of the
 * refund's ordered goods. Clicks on the action buttons reach the shared item listener as child
 * clicks. Clicks on the content area or on any nested goods row reach it as clicks on the whole
 * refund row. Every click carries this row's position.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.DataRefund
import com.bradano.bubugao.huawei.bean.OrderInfo
import com.bradano.bubugao.huawei.config.RefundStatus
import com.bradano.bubugao.huawei.config.RefundType

/**
 * Holds no state of its own; context, the data list and onItemClickListener all come from
 * BaseRvAdapter.
 */
class RefundRvAdapter(context: Context, @LayoutRes layoutId: Int, mData: MutableList<DataRefund>) :
        BaseRvAdapter<DataRefund>(context, layoutId, mData) {

    override fun convert(holder: BaseRvAdapter.ViewHolder, data: DataRefund, position: Int) {

        // The refund_sn_text string resource is a format pattern, and refundNo is inserted into
        // it.
        holder.setText(R.id.tv_refund_sn, String.format(context.resources.getString(R.string.refund_sn_text), data.refundNo))
        holder.setText(R.id.tv_refund_time, data.applyTime)
        // These four views are fetched once and used by both the status branch and the click
        // listeners below; tv_white acts as the deep button and tv_white1 as the check-detail
        // button.
        val tv_refund_status_btn = holder.getView(R.id.tv_refund_status) as TextView
        val tv_gray_btn = holder.getView(R.id.tv_gray) as TextView
        val tv_deep_btn = holder.getView(R.id.tv_white) as TextView
        val tv_check_detail_btn = holder.getView(R.id.tv_white1) as TextView


        // Each status shows a different set of buttons: waiting shows only check-detail, approved
        // adds the delivery-form button, and refunded shows only the gray button labelled
        // check-detail. Every branch sets all three visibilities, because row views are recycled
        // and would otherwise keep another row's buttons.
        when (data.refundStatus.toInt()) {
            RefundStatus.WAIT_TO_CHECK.code -> {//等待审核
                tv_gray_btn.visibility = View.GONE
                tv_check_detail_btn.visibility = View.VISIBLE
                tv_deep_btn.visibility = View.GONE

                tv_check_detail_btn.text = context.getString(R.string.check_detail_text)

                tv_refund_status_btn.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                tv_refund_status_btn.text = RefundStatus.WAIT_TO_CHECK.value
            }
            RefundStatus.CHECK_SUCCESS.code -> {
                tv_gray_btn.visibility = View.GONE
                tv_check_detail_btn.visibility = View.VISIBLE
                tv_deep_btn.visibility = View.VISIBLE

                tv_deep_btn.text = context.resources.getString(R.string.fill_delivery_form_text)
                tv_check_detail_btn.text = context.resources.getString(R.string.check_detail_text)

                tv_refund_status_btn.setTextColor(ContextCompat.getColor(context, R.color.colorGray66))
                // Unlike the other branches, this label is a fixed two-line literal rather than
                // the enum's value.
                tv_refund_status_btn.text = "待退货\n审核通过"

            }
            RefundStatus.REFUND_SUCCESS.code -> {//退款成功
                tv_gray_btn.visibility = View.VISIBLE
                tv_check_detail_btn.visibility = View.GONE
                tv_deep_btn.visibility = View.GONE
                tv_gray_btn.text = context.resources.getString(R.string.check_detail_text)

                tv_refund_status_btn.setTextColor(ContextCompat.getColor(context, R.color.colorGreen1F))
                tv_refund_status_btn.text = RefundStatus.REFUND_SUCCESS.value
            }
        }

        // Both types use the same refund_type_text1 pattern; only the inserted enum value differs.
        when (data.refundType.toInt()) {
            RefundType.REFUND_MONEY.code -> holder.setText(
                    R.id.tv_refund_type,
                    String.format(context.resources.getString(R.string.refund_type_text1),
                            RefundType.REFUND_MONEY.value)
            )
            RefundType.REFUND_ALL.code -> holder.setText(
                    R.id.tv_refund_type,
                    String.format(context.resources.getString(R.string.refund_type_text1),
                            RefundType.REFUND_ALL.value)
            )
        }


        // All three buttons make the same child-click call, so the receiver tells them apart by
        // the view passed in. The listeners are set on every bind so that the captured position is
        // the row's current one.
        tv_gray_btn.setOnClickListener {
            if (null != onItemClickListener) {
                onItemClickListener!!.onItemChildClick(it, position)
            }
        }
        tv_deep_btn.setOnClickListener {
            if (null != onItemClickListener) {
                onItemClickListener!!.onItemChildClick(it, position)
            }
        }
        tv_check_detail_btn.setOnClickListener {
            if (null != onItemClickListener) {
                onItemClickListener!!.onItemChildClick(it, position)
            }
        }

        //商品列表适配器
        val rv_refund = holder.getView(R.id.rv_refund) as RecyclerView
        // A recycled row already has its goods adapter, so only the data is swapped in. A new
        // adapter and layout manager are created only on the first bind of that view.
        var mAdapter = rv_refund.adapter as GoodsRvAdapter?
        if (mAdapter != null) {
            mAdapter?.setBindList(data.orderInfo)
        } else {
            mAdapter = GoodsRvAdapter(
                    context,
                    R.layout.item_product,
                    data.orderInfo as MutableList<OrderInfo>
            )
            rv_refund.layoutManager = LinearLayoutManager(context)
            rv_refund.adapter = mAdapter
        }

        // This is set on every bind, so a click on any goods line is reported with the refund
        // row's current holder and position, not the goods line's own index.
        mAdapter.setOnItemClickListener(object : BaseRvAdapter.OnItemClickListener {
            override fun onItemClick(itemView: View, itemPosition: Int) {
                // reports the click as a click on the whole refund item
                if (null != onItemClickListener) {
                    onItemClickListener!!.onItemClick(holder.itemView, position)
                }
            }

            // Child clicks inside goods rows are ignored.
            override fun onItemChildClick(childView: View, itemPosition: Int) {
            }

        })

        // The content area reports the clicked view itself, whereas goods-row clicks pass
        // holder.itemView.
        holder.getView(R.id.cl_refund_content).setOnClickListener {
            if (null != onItemClickListener) {
                onItemClickListener!!.onItemClick(it, position)
            }
        }

    }

}
