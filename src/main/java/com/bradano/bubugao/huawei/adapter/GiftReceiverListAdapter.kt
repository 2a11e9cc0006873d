/*
 * Binds a gift receiver row: a circular avatar, the receiver's nickname and the time the gift was
 * picked.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.text.TextUtils
import android.widget.ImageView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.GiftPicks
import com.bradano.bubugao.huawei.utils.GlideUtils

class GiftReceiverListAdapter(
    context: Context,
    @LayoutRes layoutId: Int,
    mDatas: MutableList<GiftPicks>
) : BaseRvAdapter<GiftPicks>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: GiftPicks, position: Int) {
        // TextUtils.isEmpty is true for null as well as empty text, so a missing avatar URL falls
        // back to the bundled example avatar; both paths crop to a circle.
        if (TextUtils.isEmpty(data.pickImgUrl)){
            GlideUtils.loadAsCircle(context,R.mipmap.example_avatar,holder.getView(R.id.ivAvatar) as ImageView)
        }else {
            GlideUtils.loadAsCircle(context,data.pickImgUrl,holder.getView(R.id.ivAvatar) as ImageView)
        }
        holder.setText(R.id.tvNickName,data.pickUserName)
        holder.setText(R.id.tvReceiverTime,data.pickTime)
    }
}
