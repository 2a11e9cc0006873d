/*
 * Binds each saved search entry to a row showing its name. A tap on the row sends that name to the
 * listener as the keyword, but only if a listener has been set.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.MySearchList

class HistorySearchAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<MySearchList>) : BaseRvAdapter<MySearchList>(context, layoutId, mDatas) {
    /**
     * The owning screen sets this; while it is null, taps on rows do nothing.
     */
    var listener: OnClickHistoryListener? = null

    override fun convert(holder: ViewHolder, data: MySearchList, position: Int) {
        holder.setText(R.id.tv_search_content, data.name)
        holder.getView<View>(R.id.item_history).setOnClickListener {
                    if (listener != null)
                        listener!!.onSearch(data.name)
                }
    }

    interface OnClickHistoryListener {
        fun onSearch(keyword: String)
    }
}
