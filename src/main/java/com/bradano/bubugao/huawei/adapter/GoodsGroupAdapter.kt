/*
 * Binds one goods entry of a set onto a row. The title and price go into two text views, and the
 * type value picks the title icon. A tap on the row is passed to the adapter's item click listener
 * with the position the row had when it was bound.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.ImageView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.GroupGoods

class GoodsGroupAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<GroupGoods>) : BaseRvAdapter<GroupGoods>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: GroupGoods, position: Int) {
        holder.setText(R.id.tv_goods_title, data.name)
        holder.setText(R.id.tv_goods_price, data.price)
        val ivTitleIcon = holder.getView<ImageView>(R.id.iv_title_icon)
        // Only "0" and "1" have their own icons. Every other type value, null included, falls
        // through to the voice title icon.
        when (data.type) {
            "0" -> ivTitleIcon.setImageResource(R.mipmap.ic_cotegory_list_title_sign_icon_large)
            "1" -> ivTitleIcon.setImageResource(R.mipmap.ic_video_title_icon)
            else -> ivTitleIcon.setImageResource(R.mipmap.ic_voice_title_icon)
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (null != onItemClickListener) {
                    onItemClickListener!!.onItemClick(v, position)
                }
            }
        })
    }


}
