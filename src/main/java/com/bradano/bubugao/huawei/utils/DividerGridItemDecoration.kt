/*
 * Gives every grid cell a gap on its right and below it, each equal to the divider's size, and
 * paints the theme's divider drawable into those gaps.
 */
package com.bradano.bubugao.huawei.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Draws the theme's list divider to the right of and below every grid cell.
 */
class DividerGridItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val divider: Drawable?

    init {
        val a = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
        divider = a.getDrawable(0)
        a.recycle()
    }

    /**
     * Uses the divider's intrinsic height, never less than 1 px. A missing drawable, or one with
     * no intrinsic size (-1), gives 1.
     */
    private fun size(): Int = Math.max(divider?.intrinsicHeight ?: 1, 1)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, size(), size())
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Without a theme divider nothing is painted, but getItemOffsets still reserves the 1 px
        // gaps.
        val d = divider ?: return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The bottom strip runs size() past the right edge, so it also fills the corner under
            // the right strip.
            d.setBounds(child.left, child.bottom, child.right + size(), child.bottom + size())
            d.draw(c)
            // Skips the right strip for the last column, counted by child index: with 3 spans,
            // children 2, 5 and 8 get none.
            if ((i + 1) % spanCount != 0) {
                d.setBounds(child.right, child.top, child.right + size(), child.bottom)
                d.draw(c)
            }
        }
    }
}
