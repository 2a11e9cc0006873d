// Stand-in for the zxing-lite capture library's com.google.zxing.client.android.BaseCaptureActivity
// (not served). The camera is a device, so there is no preview and no frame decoding here; the
// subclass's own paths (a picked image decoded with zxing core) do the scanning.
package com.google.zxing.client.android

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Vibrator
import android.view.SurfaceView
import com.google.zxing.Result
import com.google.zxing.client.android.camera.CameraManager

abstract class BaseCaptureActivity : Activity() {

    var cameraManager: CameraManager? = null

    private var toneGenerator: ToneGenerator? = null

    abstract fun getSurfaceView(): SurfaceView

    abstract fun dealDecode(rawResult: Result?, barcode: Bitmap?, scaleFactor: Float)

    override fun onResume() {
        super.onResume()
        // No camera is opened and nothing calls dealDecode from here; the capture library decodes
        // camera frames and hands each result to dealDecode.
        cameraManager = CameraManager(application)
    }

    override fun onPause() {
        cameraManager = null
        super.onPause()
    }

    fun playBeepSoundAndVibrate(playBeep: Boolean, vibrate: Boolean) {
        if (playBeep) {
            if (toneGenerator == null) toneGenerator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80)
            toneGenerator!!.startTone(ToneGenerator.TONE_PROP_BEEP, 150)
        }
        if (vibrate) {
            @Suppress("DEPRECATION")
            (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.vibrate(200L)
        }
    }

    /** Restarts decoding after a result; without a camera there is no decode loop to restart. */
    fun reScan() {}

    override fun onDestroy() {
        toneGenerator?.release()
        super.onDestroy()
    }
}
