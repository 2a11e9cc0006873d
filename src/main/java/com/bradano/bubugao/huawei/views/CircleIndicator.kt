/*
 * Draws count dots in a centred row and fills the dot that matches the pager's current page.
 * setViewPager stores the count and the starting page, and its page listener keeps current in step
 * and redraws. onMeasure and onDraw use the same width formula, so the row fills exactly the width
 * it asks for.
 */
package com.bradano.bubugao.huawei.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

/**
 * A row of dots for the pages of a ViewPager; the dot of the current page is filled.
 */
class CircleIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * The radius is 4 dp and the gap 8 dp, converted to pixels by the screen density.
     */
    private val radius = 4 * resources.displayMetrics.density
    private val gap = 8 * resources.displayMetrics.density
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF1FD781.toInt() }
    private val normalPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFCCCCCC.toInt() }
    private var count = 0
    private var current = 0

    /**
     * The caller supplies the count; it is not read from the pager's adapter.
     */
    fun setViewPager(viewPager: ViewPager, count: Int) {
        this.count = count
        current = viewPager.currentItem
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                current = position
                invalidate()
            }
        })
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example at density 1 with 3 dots: 3·8 + 2·8 = 40 px, plus padding. Zero dots give zero
        // width, because the gap count is held at 0 or more.
        val w = (count * radius * 2 + Math.max(count - 1, 0) * gap).toInt() + paddingLeft + paddingRight
        val h = (radius * 2).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val total = count * radius * 2 + Math.max(count - 1, 0) * gap
        var x = (width - total) / 2 + radius
        val y = height / 2f
        for (i in 0 until count) {
            canvas.drawCircle(x, y, radius, if (i == current) selectedPaint else normalPaint)
            x += radius * 2 + gap
        }
    }
}
