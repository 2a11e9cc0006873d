/*
 * Shows course sections as numbered items and tracks which one is playing through each Child's
 * isPlayingMeda flag. Clicking an item clears the flag on every item, sets it on the clicked one,
 * redraws the whole list, and passes that section's details to the listener.
 */
package com.bradano.bubugao.huawei.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.annotation.LayoutRes
import android.widget.TextView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.Child

class SectionAdapter(
        context: Context,
        @LayoutRes layoutId: Int,
        mDatas: MutableList<Child>
) : BaseRvAdapter<Child>(context, layoutId, mDatas) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseRvAdapter.ViewHolder, data: Child, position: Int) {
        val tv_section_num = holder.getView(R.id.tv_section_num) as TextView
        // Numbers are one-based: position 0 shows "1".
        tv_section_num.text = "${(position + 1)}"

        tv_section_num.isSelected = data.isPlayingMeda

        // notifyDataSetChanged rebinds every row, so only the clicked one ends up selected. The
        // listener is called only when it has been set.
        holder.itemView.setOnClickListener {
            setAllNotSelect()
            data.isPlayingMeda = true
            notifyDataSetChanged()
            // catId is turned into a String for the callback.
            listtener?.onPlaySection(
                data.freeFlag,
                data.courseId,
                "${data.catId}",
                data.mediaId,
                data.catName,
                data.mediaUrl,
                data.catType
            )
        }
    }

    private fun setAllNotSelect() {
        dataList.forEach {
            it.isPlayingMeda = false
        }
    }

    var listtener: OnChooseSectionListener? = null

    interface OnChooseSectionListener {
        fun onPlaySection(
            isFree: Int,
            courseId: String,
            catId: String,
            mediaId: String,
            videoName: String,
            url: String,
            ctype: String
        )
    }
}
