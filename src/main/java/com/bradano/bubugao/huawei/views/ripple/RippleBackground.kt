/*
 * Runs one repeating 0-to-1 progress over three seconds and draws three circles from it, a third
 * of a cycle apart, before the children so the children stay on top. Stopping cancels the
 * animator, clears it and redraws, which removes the circles. Leaving the window stops it too.
 */
package com.bradano.bubugao.huawei.views.ripple

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout

/**
 * A RelativeLayout that draws circles spreading out from its centre behind its children while the
 * ripple animation runs.
 */
class RippleBackground @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    private val rippleCount = 3
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF1FD781.toInt() }
    private var progress = 0f
    private var animator: ValueAnimator? = null

    init {
        setWillNotDraw(false)
    }

    fun startRippleAnimation() {
        // A second start while running is ignored, so only one animator drives progress.
        if (animator != null) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 3000
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stopRippleAnimation() {
        animator?.cancel()
        animator = null
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (animator != null) {
            val maxRadius = Math.min(width, height) / 2f
            for (i in 0 until rippleCount) {
                // With progress 0.5 the phases are 0.5, 0.83 and 0.17. Each circle grows toward
                // half the shorter side and fades as its phase nears 1, with alpha going from 120
                // down to 0.
                val phase = (progress + i.toFloat() / rippleCount) % 1f
                paint.alpha = ((1f - phase) * 120).toInt()
                canvas.drawCircle(width / 2f, height / 2f, maxRadius * phase, paint)
            }
        }
        super.dispatchDraw(canvas)
    }

    override fun onDetachedFromWindow() {
        stopRippleAnimation()
        super.onDetachedFromWindow()
    }
}
