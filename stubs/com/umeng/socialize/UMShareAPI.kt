// Stand-in for Umeng share's com.umeng.socialize.UMShareAPI (not served). There is no WeChat/QQ
// authorisation here: getPlatformInfo answers "not signed in" (onError) unless a test has set an
// account for that platform with setAccount.
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.umeng.socialize.bean.SHARE_MEDIA

class UMShareAPI private constructor() {

    private val main = Handler(Looper.getMainLooper())

    fun getPlatformInfo(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        listener.onStart(platform)
        val data = accounts[platform]
        main.post {
            if (data != null) listener.onComplete(platform, ACTION_GET_PROFILE, HashMap(data))
            else listener.onError(platform, ACTION_GET_PROFILE, Throwable("${platform.showWord}未登录"))
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun release() {
        main.removeCallbacksAndMessages(null)
    }

    fun onSaveInstanceState(outState: Bundle?) {}

    companion object {
        private const val ACTION_GET_PROFILE = 2
        private val accounts = HashMap<SHARE_MEDIA, Map<String, String>>()

        /**
         * Makes a new instance, with its own handler, on every call; Umeng's get returns one
         * shared instance.
         */
        @JvmStatic
        fun get(context: Context): UMShareAPI = UMShareAPI()

        /** Signs a platform account in (uid, screen_name, iconurl) or out (null); only a test calls it. */
        @JvmStatic
        fun setAccount(platform: SHARE_MEDIA, data: Map<String, String>?) {
            if (data == null) accounts.remove(platform) else accounts[platform] = data
        }
    }
}
