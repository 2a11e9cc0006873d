/*
 * Switches the status-bar icons between dark and light on API 23 and later.
 */
package com.bradano.bubugao.huawei.utils.stateBar

import android.app.Activity
import android.os.Build
import android.view.View

object StatusBarUtil {

    /**
     * Dark status-bar icons when dark is true (API 23+). Returns whether the mode was applied.
     */
    fun statusBarLightMode(activity: Activity, dark: Boolean): Boolean {
        // Below API 23 nothing is changed and false is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = if (dark) {
            // The OR adds only the light-status-bar bit, and the AND with its inverse below clears
            // only that bit, leaving the other UI flags intact.
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        return true
    }
}
