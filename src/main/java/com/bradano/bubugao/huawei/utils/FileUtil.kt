/*
 * Provides file helpers: one makes sure a directory exists, the other maps a file or content Uri
 * to a filesystem path.
 */
package com.bradano.bubugao.huawei.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object FileUtil {

    /**
     * Creates the directory when it is missing and returns the path.
     */
    fun checkDirPath(path: String): String {
        val dir = File(path)
        // The mkdirs result is not checked, so the same path is returned whether or not the
        // directory now exists.
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return path
    }

    /**
     * The file path behind a file:// or content:// Uri, or null.
     */
    fun getRealFilePathFromUri(context: Context, uri: Uri): String? {
        return when (uri.scheme) {
            null, ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> {
                var path: String? = null
                // Asks only for the DATA column, and use closes the cursor. A null cursor, an
                // empty result or an absent column (-1) leaves path null.
                context.contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)?.use {
                    if (it.moveToFirst()) {
                        val index = it.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                        if (index > -1) {
                            path = it.getString(index)
                        }
                    }
                }
                path
            }
            else -> null
        }
    }
}
