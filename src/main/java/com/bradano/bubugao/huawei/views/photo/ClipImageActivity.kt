/*
 * Loads the image at intent.data, scaled down for display, and hands it to the crop view along
 * with the frame shape from the "type" extra. On OK it saves the view's clip() to the cache
 * directory. A load failure shows a toast and finishes. Cancel finishes without setting a result,
 * which the caller receives as cancelled.
 */
package com.bradano.bubugao.huawei.views.photo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.bradano.bubugao.huawei.R
import com.bradano.bubugao.huawei.base.BaseActivity
import kotlinx.android.synthetic.main.activity_clip_image.*
import java.io.File

/**
 * Crops the image of intent.data: extra "type" 1 round, 2 square. Answers RESULT_OK with the Uri of
 * the cropped file as data.
 */
class ClipImageActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_clip_image

    override fun initParams(savedInstanceState: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        clip_image_view.setClipType(intent.getIntExtra("type", 1))
        tv_clip_cancel.setOnClickListener(this)
        tv_clip_ok.setOnClickListener(this)
    }

    override fun initViewParams() {
        val bitmap = intent.data?.let { decode(it) }
        if (bitmap == null) {
            showToast(getString(R.string.clip_image_load_fail))
            finish()
            return
        }
        clip_image_view.setImageBitmap(bitmap)
    }

    private fun decode(uri: Uri): Bitmap? {
        // The first pass, with inJustDecodeBounds, reads only the size, so a second stream is
        // opened to decode the pixels.
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        (contentResolver.openInputStream(uri) ?: return null).use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0) return null
        var sample = 1
        // Doubles the sample size until both sides fit within 1280 px; a 4000x3000 image gets
        // sample 4 and decodes to 1000x750.
        while (bounds.outWidth / sample > 1280 || bounds.outHeight / sample > 1280) sample *= 2
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        return contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }

    override fun onClick(v: View?) {
        when (v) {
            tv_clip_cancel -> finish()
            tv_clip_ok -> {
                // If the view has no bitmap or no frame yet, OK does nothing.
                val clipped = clip_image_view.clip() ?: return
                val round = intent.getIntExtra("type", 1) == 1
                // Round clips are saved as PNG so the transparent area outside the circle is kept;
                // square clips are saved as JPEG at quality 90, a value PNG ignores.
                val file = File(cacheDir, "clip_${System.currentTimeMillis()}" + if (round) ".png" else ".jpg")
                file.outputStream().use {
                    clipped.compress(if (round) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, it)
                }
                setResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
                finish()
            }
        }
    }
}
