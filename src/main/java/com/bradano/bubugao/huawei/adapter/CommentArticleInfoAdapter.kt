/*
 * Binds each ArticleInfoBean to a row showing the article's first title image and its title, and
 * opens ArticalDetailActivity on click. Rows are recycled, so each bind sets both the overlay
 * visibility and the click handler in both branches instead of relying on what the row showed
 * before.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.TextView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.ArticleInfoBean
import com.bradano.bubugao.huawei.components.discovery.ArticalDetailActivity

/**
 * Description: 商品评论中的关联文章Adapter
 */
class CommentArticleInfoAdapter : BaseRvAdapter<ArticleInfoBean> {

    constructor(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<ArticleInfoBean>) : super(context, layoutId, mDatas)

    override fun convert(holder: ViewHolder, data: ArticleInfoBean, position: Int) {
        val layoutView = holder.getView(R.id.rl_sold_out)
        val textView = holder.getView(R.id.tv_sold_out) as TextView
        // Only the first entry of titleImgUrl is loaded. A null or empty list skips the image
        // call.
        if (data.titleImgUrl != null && data.titleImgUrl.isNotEmpty()) {
            val titImgUrl = data.titleImgUrl[0]
            holder.setImageRes(context, titImgUrl.url, R.id.iv_sco)
        }
        // A null title marks the article as withdrawn. In that case the click handler is cleared and
        // the sold-out overlay is shown.
        if (data.title != null) {
            holder.setText(R.id.tv_tips, data.title)
            holder.itemView.setOnClickListener {
                val intent = Intent(context,ArticalDetailActivity::class.java)
                // The sequence and the bound position are passed as extras. The position is the
                // one captured when the row was bound.
                intent.putExtra("artical_seq",data.seq)
                intent.putExtra("item_position",position)
                context.startActivity(intent)
            }
            // These views are hidden again here because a recycled row may still show the
            // withdrawn overlay from an earlier item.
            layoutView.visibility = View.INVISIBLE
            textView.visibility = View.INVISIBLE
        } else {
            holder.setText(R.id.tv_tips, "暂无信息")
            holder.itemView.setOnClickListener(null)
            layoutView.visibility = View.VISIBLE
            textView.visibility = View.VISIBLE
            textView.text = "文章已下架"
        }
    }
}
