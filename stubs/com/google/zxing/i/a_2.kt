// Stand-in for the scanner library's image helper `com.google.zxing.i.a_2` (no other name is known):
// turns a picked image Uri into a file path.
package com.google.zxing.i

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * Gives a file path for a picked image Uri: its own path, the media store path, or a cache copy.
 */
object a_2 {
    fun a(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { c ->
                val col = c.getColumnIndex(MediaStore.Images.Media.DATA)
                if (col >= 0 && c.moveToFirst()) {
                    val path = c.getString(col)
                    if (path != null && File(path).exists()) return path
                }
            }
        } catch (e: Exception) {
        }
        val input = try { context.contentResolver.openInputStream(uri) } catch (e: Exception) { null } ?: return null
        val file = File(context.cacheDir, "picked_qr_image")
        input.use { ins -> file.outputStream().use { ins.copyTo(it) } }
        return file.absolutePath
    }
}
