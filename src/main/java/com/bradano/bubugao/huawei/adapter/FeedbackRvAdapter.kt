/*
 * Binds feedback rows to items showing the user's message, the reply, and a footer line built from
 * one format string.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.DataFeedback

class FeedbackRvAdapter(
        context: Context,
        @LayoutRes layoutId: Int,
        mDatas: MutableList<DataFeedback.Row>) : BaseRvAdapter<DataFeedback.Row>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: DataFeedback.Row, position: Int) {
        holder.setText(R.id.tv_question, data.msgContent)
        holder.setText(R.id.tv_answer, data.feedback)

        // The feedback_text format receives msgSender as its first argument and msgDate as its
        // second.
        holder.setText(R.id.tv_time, String.format(context.resources.getString(R.string.feedback_text), data.msgSender, data.msgDate))

    }
}
