/*
 * Reserves spacing around RecyclerView cells. Cells get their values through Builder, whose
 * create() converts the dp values to pixels once.
 */
package com.bradano.bubugao.huawei.utils

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Spacing for grid cells: top (dp) above every cell and interval (dp) on both sides of it.
 */
class GapItemDecoration private constructor(private val top: Int, private val interval: Int) :
        RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Splits the interval so that neighbouring cells add up to it: 15 px gives 7 on the left
        // and 8 on the right. No space is added below a cell.
        outRect.set(interval / 2, top, interval - interval / 2, 0)
    }

    class Builder(private val context: Context) {
        private var top = 0
        private var interval = 0

        fun top(v: Int): Builder {
            top = v
            return this
        }

        fun interval(v: Int): Builder {
            interval = v
            return this
        }

        fun create(): GapItemDecoration =
                GapItemDecoration(ScreenUtils.dp2px(context, top.toFloat()), ScreenUtils.dp2px(context, interval.toFloat()))
    }
}
