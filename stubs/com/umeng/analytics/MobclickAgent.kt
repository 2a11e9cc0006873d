// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (not served): records nothing.
package com.umeng.analytics

import android.content.Context

/**
 * Empty methods; Umeng's real agent records usage.
 */
object MobclickAgent {
    enum class EScenarioType { E_UM_NORMAL }

    fun setScenarioType(context: Context, type: EScenarioType) {}

    fun onResume(context: Context) {}

    fun onPause(context: Context) {}

    fun onProfileSignIn(id: String) {}

    fun onProfileSignIn(provider: String, id: String?) {}

    fun onProfileSignOff() {}
}
