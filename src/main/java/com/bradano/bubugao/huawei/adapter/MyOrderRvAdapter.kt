/*
 * Binds each order row: the order number, status name, item count with grand total, up to two
 * action buttons chosen from the order status, and a nested list of the order's goods. Button taps
 * go to onItemChildClick with the row position, so the handler tells actions apart by the button's
 * text. A tap on the row or on any goods item goes to onItemClick with the order position. The
 * nested GoodsRvAdapter is created on first bind and reused afterwards with each new order's
 * goods.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.DataOrder
import com.bradano.bubugao.huawei.bean.OrderInfo
import com.bradano.bubugao.huawei.config.OrderStatus

/**
 * 我的订单列表适配器：按钮随订单状态变化，点击按钮通过 onItemChildClick 回调，由按钮文字区分操作
 */
class MyOrderRvAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<DataOrder>) :
    BaseRvAdapter<DataOrder>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: DataOrder, position: Int) {
        holder.setText(R.id.tv_booking_no, "订单号：" + data.bookingNo)
        holder.setText(R.id.tv_order_status, data.orderStatusName)
        // price_text is a format string that is filled with grandTtl.
        holder.setText(R.id.tv_order_total, "共" + data.orderInfo.size + "件商品 合计：" +
                String.format(context.resources.getString(R.string.price_text), data.grandTtl))

        val tvLeft = holder.getView(R.id.tv_btn_left) as TextView
        val tvRight = holder.getView(R.id.tv_btn_right) as TextView
        // orderStatus is a string, so each enum code is compared in its text form; an unknown
        // status gets no buttons.
        var buttons = when (data.orderStatus) {
            OrderStatus.WAIT_TO_PAY.code.toString() -> listOf(R.string.cancel_order_text, R.string.pay_immediately_text)
            OrderStatus.WAIT_TO_DELIVER.code.toString() -> listOf(R.string.apply_refund_text)
            OrderStatus.WAIT_TO_RECEIVE.code.toString() -> listOf(R.string.check_delivery_text, R.string.confirm_receive_text)
            OrderStatus.WAIT_TO_COMMENT.code.toString() -> listOf(R.string.apply_after_sale_text, R.string.comment_text)
            OrderStatus.FINISHED.code.toString(), OrderStatus.CANCELED.code.toString() -> listOf(R.string.del_order_text)
            else -> listOf()
        }
        // A refund already applied for can't be applied for again.
        if (data.refundFlag == "Y") {
            // Worked case: an order waiting for comment whose refund flag is "Y" goes from [apply
            // after sale, comment] to [comment], so only the right button shows.
            buttons = buttons - R.string.apply_refund_text - R.string.apply_after_sale_text
        }
        // The right button shows the last action, the left one the action before it.
        setButton(tvRight, buttons.getOrNull(buttons.size - 1), position)
        setButton(tvLeft, buttons.getOrNull(buttons.size - 2), position)

        val rvGoods = holder.getView(R.id.rv_goods) as RecyclerView
        var goodsAdapter = rvGoods.adapter as GoodsRvAdapter?
        if (goodsAdapter != null) {
            goodsAdapter.setBindList(data.orderInfo)
        } else {
            goodsAdapter = GoodsRvAdapter(context, R.layout.item_product, data.orderInfo as MutableList<OrderInfo>)
            rvGoods.layoutManager = LinearLayoutManager(context)
            rvGoods.isNestedScrollingEnabled = false
            rvGoods.adapter = goodsAdapter
        }
        // The listener is set on every bind, so it always carries this row's current position
        // rather than one captured when the adapter was created.
        goodsAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(itemView: View, itemPosition: Int) {
                onItemClickListener?.onItemClick(holder.itemView, position)
            }

            override fun onItemChildClick(childView: View, itemPosition: Int) {
            }
        })
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(it, position)
        }
    }

    /**
     * A null textId hides the button. Otherwise the button is shown, labelled, and given a new
     * click listener for this position.
     */
    private fun setButton(button: TextView, textId: Int?, position: Int) {
        if (textId == null) {
            button.visibility = View.GONE
            return
        }
        button.visibility = View.VISIBLE
        button.text = context.resources.getString(textId)
        button.setOnClickListener {
            onItemClickListener?.onItemChildClick(it, position)
        }
    }
}
