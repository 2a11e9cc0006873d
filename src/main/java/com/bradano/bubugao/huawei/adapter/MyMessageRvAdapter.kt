/*
 * Renders message rows with an unread dot, a selection tick shown only in choose mode, and a swipe
 * menu whose delete button calls the listener. Selection and visibility flags are stored on each
 * RowMessage, so tapping a tick, setAllSelect and setShowChoose change the data and then redraw
 * the whole list; after each tick tap the listener learns whether every row is now selected.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.ImageView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.RowMessage
import com.bradano.bubugao.huawei.views.slidingLayout.SwipeMenuLayout

/**
 *消息列表适配器
 * */
class MyMessageRvAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<RowMessage>) :
    BaseRvAdapter<RowMessage>(context, layoutId, mDatas) {

    var listener: OnClickDeleteItemListener? = null

    override fun convert(holder: ViewHolder, data: RowMessage, position: Int) {
        holder.setText(R.id.tv_message_title, data.msgTitle)
        holder.setText(R.id.tv_message_brief, data.msgContent)
        holder.setText(R.id.tv_message_time, data.msgDate)
        val ivChoose = holder.getView(R.id.iv_choose) as ImageView
        if (data.show) {
            ivChoose.visibility = View.VISIBLE
        } else {
            ivChoose.visibility = View.GONE
        }
        //未读标识
        holder.getView(R.id.view_read).visibility = if (data.readFlag == "Y") {
            View.GONE
        } else {
            View.VISIBLE
        }
        if (data.select) {
            ivChoose.setImageResource(R.mipmap.ic_course_tick_selected)
        } else {
            ivChoose.setImageResource(R.mipmap.ic_course_tick)
        }
        val swipeMenu = holder.getView(R.id.swipwMenuLayout) as SwipeMenuLayout
        holder.getView(R.id.btnDelete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Position and seq are captured at bind time; the menu is closed after the
                // callback.
                listener?.onDelete(position, data.seq)
                swipeMenu.smoothClose()
            }
        })

        //消息选择操作
        ivChoose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                data.select = !data.select
                // Recomputed over the whole list after each toggle so the caller's select-all
                // control follows single taps.
                if (isAllChoose()) {
                    listener?.selectAllState(true)
                } else {
                    listener?.selectAllState(false)
                }
                notifyDataSetChanged()
            }
        })
        //item点击操作
        holder.getView(R.id.item_container).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onClickItem(
                    position,
                    data.seq, data.msgTitle, data.msgDate, data.msgContent
                )
            }
        })
    }


    /**
     * 是否全选
     * */
    private fun isAllChoose(): Boolean {
        // True only when every row is selected: for [selected, unselected] the second row sets
        // false and breaks; an empty list also returns false.
        var isChoose = false
        for (data in dataList) {
            if (data.select) {
                isChoose = true
            } else {
                isChoose = false
                break
            }
        }
        return isChoose
    }

    /**
     * 设置全选全域选择
     * */
    fun setAllSelect(isSelect: Boolean) {
        for (data in dataList) {
            data.select = isSelect
        }
        notifyDataSetChanged()
    }

    /**
     * Switches choose mode for every row, then redraws so the ticks appear or vanish.
     */
    fun setShowChoose(isShow: Boolean) {
        for (data in dataList) {
            data.show = isShow
        }
        notifyDataSetChanged()
    }

    /**
     * Callbacks from this adapter: select-all state after tick taps, item taps with the message
     * fields, and delete with the row's seq.
     */
    interface OnClickDeleteItemListener {

        fun selectAllState(isSelectAll: Boolean)

        fun onClickItem(position: Int, seqId: String, title: String, time: String, content: String)

        fun onDelete(position: Int, msgId: String)
    }
}
