/*
 * Binds each article comment row: author name, avatar loaded through GlideUtils, text, time, a
 * three-column grid of attached images and a nested vertical list of replies. Tapping the reply
 * view forwards that comment's author and disid to the listener property. The owner assigns that
 * listener after construction.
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
import com.bradano.bubugao.huawei.bean.DiscussInfo
import com.bradano.bubugao.huawei.bean.ReplyBean
import com.bradano.bubugao.huawei.bean.ReplyImage
import com.bradano.bubugao.huawei.utils.GlideUtils

/**
 * 文章评论列表Adapter
 */
class ArticalCommentAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<DiscussInfo>) : BaseRvAdapter<DiscussInfo>(context, layoutId, mDatas) {
    /**
     * lateinit is assigned in convert before any use; it holds only the reply adapter of the row
     * bound most recently.
     */
    private lateinit var replyCommentAdapter: ReplyCommentAdapter
    /**
     * Read when a tap happens, not at bind time, so a listener set later still receives taps on
     * rows already bound.
     */
    var listener: OnReplyListener? = null

    override fun convert(holder: ViewHolder, data: DiscussInfo, position: Int) {
        holder.setText(R.id.tv_artical_comment_title, data.author)
        GlideUtils.loadImageView(getContext(), data.authorImgUrl, holder.getView(R.id.iv_artical_img) as ImageView)
        holder.setText(R.id.tv_comment_content, data.content)
        holder.setText(R.id.tv_comment_time, data.dt)
        val rv_photo = holder.getView(R.id.rv_comment_photo) as RecyclerView
        // Rebuilt on every bind from this row's imgInfo, which the cast requires to be non-null.
        val adapter = ArticleImageAdapter(getContext(), R.layout.item_article_comment_image, data.imgInfo as MutableList<ReplyImage>)
        rv_photo.layoutManager = GridLayoutManager(rv_photo.getContext(), 3)
        rv_photo.adapter = adapter
        //初始化评论回复列表
        val listReply = holder.getView(R.id.listReply) as RecyclerView
        replyCommentAdapter = ReplyCommentAdapter(getContext(), R.layout.item_reply_comment, data.replyInfo as MutableList<ReplyBean>)
        listReply.layoutManager = LinearLayoutManager(listReply.getContext())
        listReply.adapter = replyCommentAdapter
        // A new click handler replaces the old one on each bind, so a recycled view never reports
        // the comment it showed before.
        holder.getView(R.id.tv_reply).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // While no listener is set, taps are ignored.
                if (listener != null) listener!!.onReply(data.author, data.disid)
            }
        })
    }

    /**
     * Receives the author and disid of the comment whose reply view was tapped.
     */
    interface OnReplyListener {
        fun onReply(name: String, disid: String)
    }
}
