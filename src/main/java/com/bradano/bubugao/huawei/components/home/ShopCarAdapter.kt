/*
 * Lists cart rows (DataCart) and lets a tap on a row flip that item's select flag. After each tap
 * the adapter redraws the row and reports through OnAllSelectListener whether every item is now
 * selected. It also posts an "update_shop_car_price" bus event so the total can be recomputed.
 * setAllSelect goes the other way and pushes one flag to every row. The flags live on the DataCart
 * objects themselves, so the adapter and the owner of the list share them.
 */
package com.bradano.bubugao.huawei.components.home

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.ImageView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.adapter.BaseRvAdapter
import com.bradano.bubugao.huawei.bean.DataCart
import com.bradano.bubugao.huawei.eventbus.BusEvent
import com.bradano.bubugao.huawei.eventbus.EventBusManager

/**
 * 购物车列表适配器：点击一行切换选中，并通知全选状态和总价
 */
class ShopCarAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<DataCart>) :
    BaseRvAdapter<DataCart>(context, layoutId, mDatas) {

    private var listener: OnAllSelectListener? = null

    fun setListener(l: OnAllSelectListener) {
        listener = l
    }

    override fun convert(holder: ViewHolder, data: DataCart, position: Int) {
        holder.setImageRes(context, data.imgUrl, R.id.iv_goods_cover)
        holder.setText(R.id.tv_goods_name, data.goodsName)
        holder.setText(R.id.tv_goods_spec, "规格 " + data.gg)
        holder.setText(R.id.tv_goods_price, String.format(context.resources.getString(R.string.price_text), data.actPrice))
        holder.setText(R.id.tv_goods_amt, "X" + data.amt)
        //已下架
        holder.getView(R.id.tv_sold_out).visibility = if (data.activeStatus == "Y") View.GONE else View.VISIBLE
        val ivSelect = holder.getView(R.id.iv_item_select) as ImageView
        ivSelect.setImageResource(if (data.select) R.mipmap.ic_course_tick_selected else R.mipmap.ic_course_tick)
        // A new listener is set on every bind and replaces the one left by the item this holder
        // showed before, so a tap always acts on the data bound last.
        holder.itemView.setOnClickListener {
            data.select = !data.select
            notifyItemChanged(position)
            listener?.selectAllState(isAllSelect())
            val busEvent = BusEvent()
            busEvent.mTarget = "update_shop_car_price"
            EventBusManager.getInstance().post(busEvent)
        }
    }

    /**
     * An empty list returns false, so an empty cart never reports all-selected. Otherwise the
     * result is true only when no item is unselected.
     */
    private fun isAllSelect(): Boolean {
        for (data in dataList) {
            if (!data.select) {
                return false
            }
        }
        return dataList.isNotEmpty()
    }

    /**
     * 全选或全不选
     */
    fun setAllSelect(select: Boolean) {
        for (data in dataList) {
            data.select = select
        }
        // Unlike a row tap, this neither calls the listener nor posts the price event.
        notifyDataSetChanged()
    }

    interface OnAllSelectListener {
        fun selectAllState(value: Boolean)
    }
}
