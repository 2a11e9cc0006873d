// Stand-in for the zxing-lite capture library's com.google.zxing.client.android.AutoScannerView
// (not served): darkens the screen around the scan frame and draws its corners and a moving line.
package com.google.zxing.client.android

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.google.zxing.client.android.camera.CameraManager

/**
 * Dims the area around the camera's framing rect, draws four green corner marks and a scan line
 * moving 5 px per frame, and redraws every 20 ms. It draws nothing until setCameraManager gives a
 * framing rect.
 */
class AutoScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var cameraManager: CameraManager? = null
    private val maskPaint = Paint().apply { color = 0x60000000 }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GREEN }
    private var lineOffset = 0

    fun setCameraManager(cameraManager: CameraManager?) {
        this.cameraManager = cameraManager
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val frame = cameraManager?.getFramingRect() ?: return
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.drawRect(0f, 0f, w, frame.top.toFloat(), maskPaint)
        canvas.drawRect(0f, frame.top.toFloat(), frame.left.toFloat(), frame.bottom.toFloat(), maskPaint)
        canvas.drawRect(frame.right.toFloat(), frame.top.toFloat(), w, frame.bottom.toFloat(), maskPaint)
        canvas.drawRect(0f, frame.bottom.toFloat(), w, h, maskPaint)
        val len = frame.width() / 8f
        val t = 4 * resources.displayMetrics.density
        val l = frame.left.toFloat()
        val r = frame.right.toFloat()
        val top = frame.top.toFloat()
        val b = frame.bottom.toFloat()
        canvas.drawRect(l, top, l + len, top + t, framePaint)
        canvas.drawRect(l, top, l + t, top + len, framePaint)
        canvas.drawRect(r - len, top, r, top + t, framePaint)
        canvas.drawRect(r - t, top, r, top + len, framePaint)
        canvas.drawRect(l, b - t, l + len, b, framePaint)
        canvas.drawRect(l, b - len, l + t, b, framePaint)
        canvas.drawRect(r - len, b - t, r, b, framePaint)
        canvas.drawRect(r - t, b - len, r, b, framePaint)
        lineOffset = (lineOffset + 5) % frame.height()
        canvas.drawRect(l + t, top + lineOffset, r - t, top + lineOffset + t / 2, framePaint)
        postInvalidateDelayed(20, frame.left, frame.top, frame.right, frame.bottom)
    }
}
