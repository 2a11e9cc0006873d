/*
 * Binds each second-level category row: it sets the title and, when the category has sub-items,
 * fills the row's nested list with a three-column grid of third-level items and shows the title
 * bar. Otherwise the bar is hidden.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.Normal
import com.bradano.bubugao.huawei.bean.SubItem

class CategorySecondLevelAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<Normal>) : BaseRvAdapter<Normal>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: Normal, position: Int) {
        holder.setText(R.id.tv_title, data.name)
        val linearLayout = holder.getView(R.id.linear_title_bar) as LinearLayout
        val recyclerView = holder.getView(R.id.lisCategoryContent) as RecyclerView
        // isNullOrEmpty sends both a missing and an empty sub-item list to the hiding branch.
        if (!data.subItems.isNullOrEmpty()) {
            val adapter = CategoryThirdLevelAdapter(context, R.layout.item_cotegory_content, data.subItems as MutableList<SubItem>)
            // Each bind that has sub-items attaches a new three-column grid manager and adapter,
            // replacing whatever the recycled row held.
            recyclerView.layoutManager =  GridLayoutManager(recyclerView.context, 3)
            recyclerView.adapter = adapter
            linearLayout.visibility =  View.VISIBLE
        } else {
            linearLayout.visibility =  View.GONE
        }
    }
}
