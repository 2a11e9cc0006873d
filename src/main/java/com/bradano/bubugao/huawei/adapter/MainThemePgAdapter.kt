/*
 * Shows TopFour theme items through the grid pager base class, which takes the context, data,
 * column span and row span, and gets its inner item adapter and spacing decorations from this
 * subclass.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.pager.GridLayoutPgAdapter
import com.bradano.bubugao.huawei.bean.TopFour
import com.bradano.bubugao.huawei.utils.GapItemDecoration

/**
 * 主题 展示区
 */

class MainThemePgAdapter(context: Context, data: MutableList<TopFour>, columnSpan: Int, rowSpan: Int) :
        GridLayoutPgAdapter<TopFour>(context, data, columnSpan, rowSpan) {
    /**
     * One gap decoration, set up through its builder with top 5 and interval 5.
     */
    override fun getItemDecoration(): List<RecyclerView.ItemDecoration> = listOf(GapItemDecoration.Builder(context)
            .top(5).interval(5).create())

    override fun getRecyclerAdapter(data: MutableList<TopFour>): BaseRvAdapter<TopFour> = ThemeImageRvAdapter(context, R.layout.item_theme_image, data)
}
