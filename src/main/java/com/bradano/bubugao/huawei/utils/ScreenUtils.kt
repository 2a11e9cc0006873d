/*
 * Converts dp to pixels and reads the screen width from the display metrics.
 */
package com.bradano.bubugao.huawei.utils

import android.content.Context

object ScreenUtils {

    fun dp2px(context: Context, dp: Float): Int {
        // Adds 0.5 before truncating, which rounds: 7 dp at density 1.5 is 10.5, giving 11 px.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }
}
