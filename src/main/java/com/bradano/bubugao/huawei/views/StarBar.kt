/*
 * Draws five stars from one shared Path: each star is drawn grey, then drawn again in the full
 * colour, clipped to a share of its width. A mark of 3.5 therefore fills three stars and half of
 * the fourth. onMeasure can resize the star to an exact height and rebuild the path, and with
 * touch on, taps set whole marks.
 */
package com.bradano.bubugao.huawei.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Five stars showing a mark from 0 to 5 (parts of a star for fractions); with touch on, a tap sets it.
 */
class StarBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val starCount = 5
    private var starSize = 14 * resources.displayMetrics.density
    private val spacing = 3 * resources.displayMetrics.density
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFDDDDDD.toInt() }
    private val fullPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFB400.toInt() }
    private val star = Path()
    private var touchable = true
    private var starMark = 0f

    /**
     * Builds a ten-point outline that starts at the top and alternates between outer radius r and
     * inner radius 0.4r every 36 degrees, centred at (r, r) inside a starSize square.
     */
    private fun buildStar() {
        star.reset()
        val r = starSize / 2
        for (i in 0 until 10) {
            val radius = if (i % 2 == 0) r else r * 0.4f
            val angle = Math.toRadians(-90.0 + i * 36)
            val x = (r + radius * Math.cos(angle)).toFloat()
            val y = (r + radius * Math.sin(angle)).toFloat()
            if (i == 0) star.moveTo(x, y) else star.lineTo(x, y)
        }
        star.close()
    }

    init {
        buildStar()
    }

    fun setTouch(touch: Boolean) {
        touchable = touch
    }

    fun setStarMark(mark: Float) {
        starMark = mark.coerceIn(0f, starCount.toFloat())
        invalidate()
    }

    fun getStarMark(): Float = starMark

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            val h = (MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom).toFloat()
            // The star size follows an exact height minus padding; for example, an exact 40 px
            // with 4 px padding top and bottom gives 32 px stars.
            if (h > 0 && h != starSize) {
                starSize = h
                buildStar()
            }
        }
        val w = (starSize * starCount + spacing * (starCount - 1)).toInt()
        setMeasuredDimension(resolveSize(w + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize(starSize.toInt() + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until starCount) {
            canvas.save()
            canvas.translate(paddingLeft + i * (starSize + spacing), paddingTop.toFloat())
            canvas.drawPath(star, emptyPaint)
            // For star i the fill is the mark minus i, held to 0..1. A mark of 3.5 gives 1 for
            // stars 0 to 2, 0.5 for star 3 and 0 for star 4.
            val fill = (starMark - i).coerceIn(0f, 1f)
            if (fill > 0f) {
                canvas.clipRect(0f, 0f, starSize * fill, starSize)
                canvas.drawPath(star, fullPaint)
            }
            canvas.restore()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchable) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            val x = event.x - paddingLeft
            // Divides x by one star plus one gap and rounds up, with a minimum of 1. With 14 px
            // stars and 3 px gaps, x = 20 gives ceil(1.18) = 2.
            setStarMark(Math.ceil((x / (starSize + spacing)).toDouble()).toFloat().coerceAtLeast(1f))
        }
        return true
    }
}
