/*
 * Binds one comment row for each DiscussInfo: the author avatar through Glide, then the name, text
 * and time, then two nested lists. The first nested list shows the comment's images in a
 * three-column grid. The second lists either goods order entries or article entries, chosen by the
 * comment type; both use the item_comment_order_info layout. A nested list gets a new adapter only
 * when its data is non-empty. Its visibility is set separately, so an empty case hides the view.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.ArticleInfoBean
import com.bradano.bubugao.huawei.bean.CommentOrderInfo
import com.bradano.bubugao.huawei.bean.DiscussInfo
import com.bradano.bubugao.huawei.bean.ReplyImage
import com.bradano.bubugao.huawei.utils.GlideUtils

/**
 * 我的评论
 */

class MyCommentAdapter(context: Context, @LayoutRes layout: Int, mDatas: MutableList<DiscussInfo>) :
        BaseRvAdapter<DiscussInfo>(context, layout, mDatas) {

    override fun convert(holder: ViewHolder, data: DiscussInfo, position: Int) {

        GlideUtils.loadImageView(context, data.authorImgUrl, holder.getView(R.id.iv_head) as ImageView)
        holder.setText(R.id.tv_name, data.author)
        holder.setText(R.id.tv_content, data.content)
        holder.setText(R.id.tv_time, data.dt)

        /*评论图片*/
        val rv = holder.getView(R.id.rv) as RecyclerView

        /*评论对象*/
        val rvOd = holder.getView(R.id.listOrderInfo) as RecyclerView

        if (data.imgInfo.isNotEmpty()) {
            val imgAdapter = ArticleImageAdapter(context, R.layout.item_article_comment_image, data.imgInfo as MutableList<ReplyImage>)
            rv.run {
                layoutManager = GridLayoutManager(context, 3)
                adapter = imgAdapter
            }
        }
        // Visibility is set on every bind, even when no adapter was attached above. A recycled row
        // that still holds an earlier comment's image adapter is therefore hidden instead of
        // showing stale images.
        rv.visibility = if (data.imgInfo.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // Only the exact string GOODS selects order info. Any other type, including null, goes to
        // the article branch.
        if (data.type == "GOODS") {

            if (data.orderInfo != null && !data.orderInfo.isEmpty()) {
                val orderInfoAdapter = CommentOrderInfoAdapter(context, R.layout.item_comment_order_info, data.orderInfo as MutableList<CommentOrderInfo>)
                rvOd.run {
                    layoutManager = LinearLayoutManager(context)
                    adapter = orderInfoAdapter
                }
            }

            // Null and empty both count as nothing to show, which matches the guard above.
            rvOd.visibility = if (data.orderInfo == null || data.orderInfo.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }

        } else {

            if (data.articleInfo != null && !data.articleInfo.isEmpty()) {
                val articleAdapter = CommentArticleInfoAdapter(context, R.layout.item_comment_order_info, data.articleInfo as MutableList<ArticleInfoBean>)
                rvOd.run {
                    layoutManager = LinearLayoutManager(context)
                    adapter = articleAdapter
                }
            }

            rvOd.visibility = if (data.articleInfo == null || data.articleInfo.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }
}
