/*
 * Binds reply image rows the same way as the ImgInfo comment adapter, but over ReplyImage items:
 * each item's imgUrl goes into riv_comment_image, and position is unused.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.ReplyImage

/**
 *  课程评论 图片列表适配器
 */

class GoodsCommentImageAdapter01(
    context: Context,
    @LayoutRes layoutId: Int,
    mDatas: MutableList<ReplyImage>
) : BaseRvAdapter<ReplyImage>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: ReplyImage, position: Int) {
        holder.setImageRes(context, data.imgUrl, R.id.riv_comment_image)
    }

}
