/*
 * Shows a list of catalogs where each catalog row holds its own nested vertical list of child
 * items. A tap on a child is reported to mListener as a pair of outer and inner positions. Each
 * bind builds a fresh inner adapter and layout manager for that row's children.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.Catalog
import com.bradano.bubugao.huawei.bean.Child

class CourseListByQrCodeAdapter(
        context: Context,
        @LayoutRes layoutId: Int,
        mDatas: MutableList<Catalog>
) : BaseRvAdapter<Catalog>(context, layoutId, mDatas) {

    private var courseItemAdapter: CourseItemListByCodeAdapter? = null

    /**
     * Set by the host screen; while it is null, taps on child items are dropped.
     */
    var mListener: OnClickItemListener? = null

    override fun convert(holder: ViewHolder, data: Catalog, position: Int) {

        val listCourseItem = holder.getView(R.id.listCourseItem) as RecyclerView

        holder.setText(R.id.tv_course_list_title, data.catName)

        courseItemAdapter = CourseItemListByCodeAdapter(context, R.layout.item_course_item_by_qrcode, data.child as MutableList<Child>)
        listCourseItem.adapter = courseItemAdapter
        listCourseItem.layoutManager = LinearLayoutManager(listCourseItem.context)
        // Here position is the outer catalog index captured when this row was bound, and
        // inPosition comes from the inner adapter. Clicks on child views inside an item do
        // nothing.
        courseItemAdapter!!.setOnItemClickListener(object : BaseRvAdapter.OnItemClickListener {
            override fun onItemClick(itemView: View, inPosition: Int) {
                mListener?.onItemClick(position, inPosition)
            }

            override fun onItemChildClick(childView: View, position: Int) {
            }
        })
    }

    interface OnClickItemListener {
        fun onItemClick(outPosition: Int, inPosition: Int)
    }

}
