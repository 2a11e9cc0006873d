/*
 * Binds each label of the activity's top tag bar by putting its labelName into tv_tab; there is no
 * other per-row state.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.bean.LabelGoodsDetails

/**
 * 活动顶部标签分类Adapter
 */
class ActivitysSignAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<LabelGoodsDetails>) : BaseRvAdapter<LabelGoodsDetails>(context, layoutId, mDatas) {
    override fun convert(holder: ViewHolder, data: LabelGoodsDetails, position: Int) {
        holder.setText(R.id.tv_tab, data.labelName)
    }
}
