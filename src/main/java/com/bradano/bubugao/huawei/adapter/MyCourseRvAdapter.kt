/*
 * Binds play-history rows to course items and gives its base class the checkbox id plus read and
 * write access to each row's isSelect flag, so selection lives in the data, not the views.
 */
package com.bradano.bubugao.huawei.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.TextView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.RowMyPlayHistory

/**
 * 课程列表适配器
 * */
class MyCourseRvAdapter(mContext: Context, @LayoutRes layoutId: Int,
                        courseList: MutableList<RowMyPlayHistory>) :
    SelectRvAdapter<RowMyPlayHistory>(mContext, layoutId, courseList) {
    override fun getCheckViewId(): Int = R.id.cb_course

    override fun isSelect(position: Int): Boolean = getDataList()[position].isSelect

    override fun setSelect(position: Int, select: Boolean) {
        getDataList()[position].isSelect = select
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onConvert(holder: ViewHolder, data: RowMyPlayHistory, position: Int) {
        holder.setText(R.id.tv_course_title, data.name)
        // Cleared on every bind so a recycled view never keeps an earlier row's text.
        holder.setText(R.id.tv_course_price, "")
        holder.setImageRes(context, data.imgUrl, R.id.iv_course_cover)
        val tvContinueToLearn = holder.getView(R.id.btn_course_continue) as TextView
        tvContinueToLearn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reports the bound position and the button view; nothing happens while the
                // listener is null.
                onItemClickListener?.onItemClick(tvContinueToLearn, position)
            }
        })
    }

}
