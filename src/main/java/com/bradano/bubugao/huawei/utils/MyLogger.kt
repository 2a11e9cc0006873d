/*
 * Writes info-level messages to Logcat under the tag MyLogger.
 */
package com.bradano.bubugao.huawei.utils

import android.util.Log

object MyLogger {
    private const val TAG = "MyLogger"

    fun info(msg: String) {
        Log.i(TAG, msg)
    }
}
