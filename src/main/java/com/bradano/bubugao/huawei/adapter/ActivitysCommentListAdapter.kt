/*
 * Binds each goods comment row to its item view: author avatar and name, a read-only star rating,
 * post time, text, and a grid of the comment's images. Each bind builds a fresh image adapter for
 * that row.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.ImgInfo
import com.bradano.bubugao.huawei.bean.RowGoodsComment
import com.bradano.bubugao.huawei.views.StarBar

/**
 * 活动详情评价Adapter
 */
class ActivitysCommentListAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<RowGoodsComment>) : BaseRvAdapter<RowGoodsComment>(context, layoutId, mDatas) {
    /**
     * Overwritten on every bind, so it only refers to the image adapter of the row bound most
     * recently.
     */
    private var imageAdapter: GoodsCommentImageAdapter? = null
    override fun convert(holder: ViewHolder, data: RowGoodsComment, position: Int) {
        holder.setImageRes(getContext(), data.authorImgUrl, R.id.iv_artical_img)
        holder.setText(R.id.tv_member_name, data.author)
        val star = holder.getView(R.id.star_comment) as StarBar
        star.setTouch(false) //设置是否触摸
        star.setStarMark(data.score.toFloat()) //设置星星个数
        holder.setText(R.id.tv_comment_time, data.dt)
        holder.setText(R.id.tv_comment_content, data.content)
        val rv_photo = holder.getView(R.id.rv_photo) as RecyclerView
        // The cast requires imgInfo to be non-null; the list is handed to the adapter as is.
        imageAdapter = GoodsCommentImageAdapter(getContext(), R.layout.item_comment_image, data.imgInfo as MutableList<ImgInfo>)
        // Three columns per grid row, so five images lay out as one row of three and one of two.
        rv_photo.layoutManager = GridLayoutManager(getContext(), 3)
        rv_photo.adapter = imageAdapter
    }
}
