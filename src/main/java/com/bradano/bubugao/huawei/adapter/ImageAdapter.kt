/*
 * Shows one image per entry, loaded from its url, and lets the whole list be swapped for a new
 * one.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.TitleImgUrl

class ImageAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<TitleImgUrl>) : BaseRvAdapter<TitleImgUrl>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: TitleImgUrl, position: Int) {
        holder.setImageRes(context, data.url, R.id.riv_image)
    }

    /**
     * Replaces the entire list and redraws every row, because no finer-grained change notice is
     * sent.
     */
    fun setDatas(datas: MutableList<TitleImgUrl>) {
        setDataList(datas)
        notifyDataSetChanged()
    }
}
