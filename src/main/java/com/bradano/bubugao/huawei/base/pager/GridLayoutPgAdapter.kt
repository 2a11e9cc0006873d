/*
 * Splits data into pages of columnSpan x rowSpan items and gives each page its own RecyclerView
 * grid. The subclass builds each grid's adapter from that page's slice. Pages are created on
 * demand and removed when the pager drops them.
 */
package com.bradano.bubugao.huawei.base.pager

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.bradano.bubugao.huawei.adapter.BaseRvAdapter

/**
 * Each page is a grid of columnSpan x rowSpan items.
 */
abstract class GridLayoutPgAdapter<T>(val context: Context, private val data: MutableList<T>,
                                      private val columnSpan: Int, private val rowSpan: Int) : PagerAdapter() {

    abstract fun getItemDecoration(): List<RecyclerView.ItemDecoration>

    abstract fun getRecyclerAdapter(data: MutableList<T>): BaseRvAdapter<T>

    private val pageSize: Int
        get() = columnSpan * rowSpan

    /**
     * Ceiling division: 10 items on a 4x2 grid give (10 + 7) / 8 = 2 pages.
     */
    override fun getCount(): Int = (data.size + pageSize - 1) / pageSize

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = GridLayoutManager(context, columnSpan)
        for (decoration in getItemDecoration()) {
            recyclerView.addItemDecoration(decoration)
        }
        // The last page is cut off at data.size, so in that example page 1 takes items 8 up to 10.
        val end = Math.min(data.size, (position + 1) * pageSize)
        // The slice is copied, so a page's adapter does not see later changes to data.
        recyclerView.adapter = getRecyclerAdapter(data.subList(position * pageSize, end).toMutableList())
        container.addView(recyclerView)
        return recyclerView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
