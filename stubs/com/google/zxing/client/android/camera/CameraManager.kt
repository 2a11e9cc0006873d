// Stand-in for the zxing-lite capture library's com.google.zxing.client.android.camera.CameraManager
// (not served). There is no camera here; it only works out the scan frame on the screen.
package com.google.zxing.client.android.camera

import android.content.Context
import android.graphics.Rect

class CameraManager(context: Context) {
    private val metrics = context.resources.displayMetrics

    /** A centred square of 5/8 of the narrower screen side, where a code is to be held. */
    fun getFramingRect(): Rect {
        // Never null here; zxing's CameraManager returns null until a camera has been opened.
        val side = minOf(metrics.widthPixels, metrics.heightPixels) * 5 / 8
        val left = (metrics.widthPixels - side) / 2
        val top = (metrics.heightPixels - side) / 3
        return Rect(left, top, left + side, top + side)
    }
}
