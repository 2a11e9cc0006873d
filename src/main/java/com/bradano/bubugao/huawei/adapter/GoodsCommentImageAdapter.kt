/*
 * Binds comment image rows: each ImgInfo's imgUrl is loaded into the riv_comment_image view of its
 * row; nothing else is bound and position is unused.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.ImgInfo

/**
 *  课程评论 图片列表适配器
 */

class GoodsCommentImageAdapter(
    context: Context,
    @LayoutRes layoutId: Int,
    mDatas: MutableList<ImgInfo>
) : BaseRvAdapter<ImgInfo>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: ImgInfo, position: Int) {
        holder.setImageRes(context, data.imgUrl, R.id.riv_comment_image)
    }

}
