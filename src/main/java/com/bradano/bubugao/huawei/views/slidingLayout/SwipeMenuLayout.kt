/*
 * Measures the first child as the content and every other child at the content's height, adding
 * their widths into menuWidth, then lays the menu children out past the right edge. Swiping
 * changes scrollX between 0 and menuWidth to bring the menu into view. On release it snaps open if
 * scrolled past half the menu and shut otherwise, using a 200 ms animator. The layout needs at
 * least one child.
 */
package com.bradano.bubugao.huawei.views.slidingLayout

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * A row whose first child is the content and whose other children form a menu on its right,
 * revealed by swiping the row to the left.
 */
class SwipeMenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var menuWidth = 0
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var animator: ValueAnimator? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val content = getChildAt(0)
        measureChild(content, widthMeasureSpec, heightMeasureSpec)
        val h = content.measuredHeight
        menuWidth = 0
        for (i in 1 until childCount) {
            val menu = getChildAt(i)
            // Menu children take their own layout width with no limit, and exactly the content's
            // height.
            menu.measure(getChildMeasureSpec(MeasureSpec.UNSPECIFIED, 0, menu.layoutParams.width),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
            menuWidth += menu.measuredWidth
        }
        setMeasuredDimension(resolveSize(content.measuredWidth, widthMeasureSpec), h)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val w = r - l
        val h = b - t
        getChildAt(0).layout(0, 0, w, h)
        var x = w
        for (i in 1 until childCount) {
            val menu = getChildAt(i)
            menu.layout(x, 0, x + menu.measuredWidth, h)
            x += menu.measuredWidth
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastX = ev.x
                // While the menu is open, a down on the part of the content still showing closes
                // the menu and takes the touch; at width 400 and open by 120, that is any x below
                // 280.
                if (scrollX > 0 && ev.x < width - scrollX) {
                    smoothClose()
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = Math.abs(ev.x - downX)
                // A move counts as a swipe once it passes the touch slop and is more horizontal
                // than vertical. The parent is then told not to intercept, so a scrolling list
                // does not take over.
                if (dx > touchSlop && dx > Math.abs(ev.y - downY)) {
                    parent?.requestDisallowInterceptTouchEvent(true)
                    lastX = ev.x
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                animator?.cancel()
                // Moving the finger left raises scrollX, and the result is held to 0..menuWidth.
                val x = Math.max(0, Math.min(menuWidth, scrollX + (lastX - event.x).toInt()))
                scrollTo(x, 0)
                lastX = event.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // For example, with a 200 px menu, releasing at 120 opens it fully and releasing
                // at 90 closes it.
                if (scrollX > menuWidth / 2) smoothScrollTo(menuWidth) else smoothClose()
            }
        }
        return true
    }

    fun smoothClose() {
        smoothScrollTo(0)
    }

    private fun smoothScrollTo(x: Int) {
        animator?.cancel()
        animator = ValueAnimator.ofInt(scrollX, x).apply {
            duration = 200
            addUpdateListener { scrollTo(it.animatedValue as Int, 0) }
            start()
        }
    }
}
