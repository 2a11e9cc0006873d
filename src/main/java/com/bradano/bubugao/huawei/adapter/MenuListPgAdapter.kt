/*
 * Feeds TopTen menu entries into the grid pager base class and binds each one through
 * HomeTopMenuAdapter with the item_home_top_menu layout.
 */
package com.bradano.bubugao.huawei.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView

import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.pager.GridLayoutPgAdapter
import com.bradano.bubugao.huawei.bean.TopTen

class MenuListPgAdapter(context: Context, data: MutableList<TopTen>, columnSpan: Int, rowSpan: Int) :
        GridLayoutPgAdapter<TopTen>(context, data, columnSpan, rowSpan) {
    override fun getRecyclerAdapter(data: MutableList<TopTen>): BaseRvAdapter<TopTen> = HomeTopMenuAdapter(context, R.layout.item_home_top_menu, data)

    /**
     * Returns no decorations, so this adapter adds no spacing to the menu grid.
     */
    override fun getItemDecoration(): List<RecyclerView.ItemDecoration> = emptyList()
}
