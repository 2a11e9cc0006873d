/*
 * Keeps one Matrix that maps the bitmap onto the view. fitImage sets it so the image just covers
 * the frame; drags and pinches add translations and scales to it, and keepFrameCovered corrects it
 * after each gesture. The frame is a centred square of 80% of the shorter side, set when the view
 * is sized, so the image is fitted both when a bitmap arrives and when the size changes. clip()
 * redraws the bitmap through the same matrix, shifted to the frame's corner.
 */
package com.bradano.bubugao.huawei.views.photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/**
 * Shows an image under a square (type 2) or round (type 1) frame; the image is dragged and pinched
 * into place and clip() cuts out what the frame holds.
 */
class ClipImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var bitmap: Bitmap? = null
    private val imageMatrix = Matrix()
    private val frame = RectF()
    private var clipType = 1
    private var lastX = 0f
    private var lastY = 0f
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val maskPaint = Paint().apply { color = 0x99000000.toInt() }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Scaling about the fingers' focus point keeps the point under them still; the
            // correction that follows may then enlarge or shift the image.
            imageMatrix.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            keepFrameCovered()
            invalidate()
            return true
        }
    })

    fun setClipType(type: Int) {
        clipType = type
        invalidate()
    }

    fun setImageBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        fitImage()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // For example, a 1000x1600 view gets an 800 px frame from (100, 400) to (900, 1200).
        val side = Math.min(w, h) * 0.8f
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2)
        fitImage()
    }

    private fun fitImage() {
        val bmp = bitmap ?: return
        if (frame.isEmpty) return
        // Taking the larger ratio makes the image cover the frame on both axes and crops the other
        // axis. A 400x200 bitmap on an 800 px frame scales by 4 to 1600x800, centred.
        val scale = Math.max(frame.width() / bmp.width, frame.height() / bmp.height)
        imageMatrix.setScale(scale, scale)
        imageMatrix.postTranslate(frame.centerX() - bmp.width * scale / 2, frame.centerY() - bmp.height * scale / 2)
    }

    /** Keeps the image at least as large as the frame and over all of it. */
    private fun keepFrameCovered() {
        val bmp = bitmap ?: return
        val rect = RectF(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat())
        imageMatrix.mapRect(rect)
        // An image smaller than the frame on either side is scaled up about the frame centre, then
        // mapped again so the bounds checked below are current.
        if (rect.width() < frame.width() || rect.height() < frame.height()) {
            val s = Math.max(frame.width() / rect.width(), frame.height() / rect.height())
            imageMatrix.postScale(s, s, frame.centerX(), frame.centerY())
            rect.set(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat())
            imageMatrix.mapRect(rect)
        }
        var dx = 0f
        var dy = 0f
        // Each image edge that has moved inside the frame is pulled back to the frame edge. Since
        // the image is now at least frame size, at most one edge of each pair can apply.
        if (rect.left > frame.left) dx = frame.left - rect.left
        if (rect.right < frame.right) dx = frame.right - rect.right
        if (rect.top > frame.top) dy = frame.top - rect.top
        if (rect.bottom < frame.bottom) dy = frame.bottom - rect.bottom
        imageMatrix.postTranslate(dx, dy)
    }

    override fun onDraw(canvas: Canvas) {
        bitmap?.let { canvas.drawBitmap(it, imageMatrix, bitmapPaint) }
        val hole = Path()
        if (clipType == 1) hole.addCircle(frame.centerX(), frame.centerY(), frame.width() / 2, Path.Direction.CW)
        else hole.addRect(frame, Path.Direction.CW)
        val mask = Path()
        mask.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        // Subtracting the hole from a full-view rectangle leaves a mask over everything except the
        // frame.
        mask.op(hole, Path.Op.DIFFERENCE)
        canvas.drawPath(mask, maskPaint)
        canvas.drawPath(hole, borderPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            // Pans only with one finger and outside a pinch, so finger movement during a pinch
            // does not also move the image.
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                imageMatrix.postTranslate(event.x - lastX, event.y - lastY)
                keepFrameCovered()
                invalidate()
                lastX = event.x
                lastY = event.y
            }
        }
        return true
    }

    /** What the frame holds, at frame size; outside the circle transparent for type 1. */
    fun clip(): Bitmap? {
        val bmp = bitmap ?: return null
        val side = frame.width().toInt()
        if (side <= 0) return null
        val out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val m = Matrix(imageMatrix)
        // Shifting by the frame's corner maps the frame's top-left to (0, 0) of the output; a
        // frame at (100, 400) moves the image left by 100 and up by 400.
        m.postTranslate(-frame.left, -frame.top)
        if (clipType == 1) {
            // Painting through a shader in a circle leaves the corners of the output transparent.
            val shader = BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            shader.setLocalMatrix(m)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.shader = shader
            canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint)
        } else {
            canvas.drawBitmap(bmp, m, bitmapPaint)
        }
        return out
    }
}
