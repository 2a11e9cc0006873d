/*
 * Fills each discovery row with its title, author, time and first title image, and reports row
 * taps through onItemClick.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.Row

/**
 * 发现列表Adapter
 */
class DiscoveryListAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<Row>) : BaseRvAdapter<Row>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: Row, position: Int) {
        holder.setText(R.id.tv_discovery_title, data.title)
        holder.setText(R.id.tv_discovery_author, data.author)
        holder.setText(R.id.tv_discovery_time, data.dt)
        // With no title images, an empty URL is passed to the loader.
        holder.setImageRes(context, if (data.titleImgUrl.isNotEmpty()) data.titleImgUrl[0].url else "", R.id.iv_discovery_cover)
        holder.itemView.setOnClickListener {
            // position is captured at bind time, so it is the index the row had when it was last
            // bound.
            onItemClickListener?.onItemClick(holder.itemView, position)
        }
    }
}
