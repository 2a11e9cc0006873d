/*
 * Switches to another activity after a delay: it starts cls with exactly the given flags, then
 * finishes the current activity.
 */
package com.bradano.bubugao.huawei.utils

import android.app.Activity
import android.content.Intent
import android.os.Handler

object ExitUtils {

    /**
     * After delayMillis, starts cls with the given flags and finishes the activity.
     */
    fun exitDelayWithFlags(activity: Activity, cls: Class<*>, delayMillis: Long, flags: Int) {
        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one. The activity stays referenced until the delay ends.
        Handler().postDelayed({
            val intent = Intent(activity, cls)
            intent.flags = flags
            activity.startActivity(intent)
            activity.finish()
        }, delayMillis)
    }
}
