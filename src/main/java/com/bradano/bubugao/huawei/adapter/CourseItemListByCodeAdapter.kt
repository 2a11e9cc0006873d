/*
 * Lists a course's child entries by name and marks any entry without a media URL with a lock icon.
 * Row clicks are forwarded to the adapter's item click listener.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.Child

class CourseItemListByCodeAdapter : BaseRvAdapter<Child> {
    constructor(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<Child>) : super(context, layoutId, mDatas)

    override fun convert(holder: ViewHolder, data: Child, position: Int) {
        holder.setText(R.id.tv_course_title, data.catName)
        val ivLock = holder.getView(R.id.iv_lock) as ImageView
        if (TextUtils.isEmpty(data.mediaUrl)) {
            ivLock.visibility = View.VISIBLE
        } else {
            ivLock.visibility = View.GONE
        }

        // The position is captured at bind time, and nothing happens when no listener is set.
        holder.itemView.setOnClickListener { if (onItemClickListener != null) onItemClickListener!!.onItemClick(holder.itemView, position) }
    }

}
