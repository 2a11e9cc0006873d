/*
 * Shows one course section per row: its name, a free tag when freeFlag is 1, and a lock when it
 * has no media URL. Tapping a row that has media clears isPlayingMeda on every child of
 * allCatalogs, marks the tapped section, and then reports it through OnClickMediaListener. Locked
 * rows are reported too, but nothing is marked.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.graphics.Color
import android.support.annotation.LayoutRes
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.Catalog

/**
 * 课程目录的章节列表; allCatalogs is every chapter of the course, so that only one section is
 * marked as playing.
 */
class CataLogListAdapter(
        context: Context,
        @LayoutRes layoutId: Int,
        mDatas: MutableList<Catalog>,
        private val allCatalogs: MutableList<Catalog>,
        private val listener: OnClickMediaListener?
) : BaseRvAdapter<Catalog>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: Catalog, position: Int) {
        val tvName = holder.getView(R.id.tv_catalog_name) as TextView
        tvName.text = data.catName
        // The name color follows the playing flag, so it only changes once the adapter is notified
        // and rebinds.
        tvName.setTextColor(Color.parseColor(if (data.isPlayingMeda) "#1FD781" else "#666666"))
        holder.getView(R.id.tv_catalog_free).visibility = if (data.freeFlag == 1) View.VISIBLE else View.GONE
        // An empty mediaUrl marks a section that is not bought yet.
        holder.getView(R.id.iv_catalog_lock).visibility = if (TextUtils.isEmpty(data.mediaUrl)) View.VISIBLE else View.GONE

        // Only the model flags change here. The listener or caller has to notify the adapter for
        // the colors to update.
        holder.itemView.setOnClickListener {
            if (!TextUtils.isEmpty(data.mediaUrl)) {
                allCatalogs.forEach { catalog -> catalog.child?.forEach { it.isPlayingMeda = false } }
                data.isPlayingMeda = true
            }
            listener?.onClickMedia(data)
        }
    }

    interface OnClickMediaListener {
        fun onClickMedia(media: Catalog)
    }
}
