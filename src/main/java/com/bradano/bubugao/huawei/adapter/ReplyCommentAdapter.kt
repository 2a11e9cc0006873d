/*
 * Binds each reply as a single line of text: the replier's name and what was said, joined by a
 * full-width colon.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.ReplyBean

class ReplyCommentAdapter(
        context: Context,
        @LayoutRes layoutId: Int,
        mDatas: MutableList<ReplyBean>
) : BaseRvAdapter<ReplyBean>(context, layoutId, mDatas) {

    override fun convert(holder: BaseRvAdapter.ViewHolder, data: ReplyBean, position: Int) {

        // For name "A" and said "hi" the text is "A：hi".
        val content = "${data.name}：${data.said}"
        holder.setText(R.id.tv_reply_content, content)
    }
}
