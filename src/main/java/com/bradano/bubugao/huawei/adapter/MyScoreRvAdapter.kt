/*
 * Fills each points-detail row with the record's title, time and score. convert sets no listener,
 * so these rows do nothing when tapped.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.MyScoreList

/**
 * 积分明细
 */
class MyScoreRvAdapter(context: Context, @LayoutRes layoutId: Int, datas: MutableList<MyScoreList>) :
    BaseRvAdapter<MyScoreList>(context, layoutId, datas) {

    override fun convert(holder: ViewHolder, data: MyScoreList, position: Int) {
        holder.setText(R.id.tv_score_title, data.title)
        holder.setText(R.id.tv_score_time, data.dt)
        holder.setText(R.id.tv_score_value, data.score)
    }
}
