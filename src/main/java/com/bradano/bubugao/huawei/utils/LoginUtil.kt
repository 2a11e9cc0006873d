/*
 * Reads and clears the login state kept through ShareUtil; logout also resets the in-memory
 * AppApplication fields.
 */
package com.bradano.bubugao.huawei.utils

import android.content.Context
import com.bradano.bubugao.huawei.AppApplication

object LoginUtil {
    fun isLogin(context: Context): Boolean {
        return ShareUtil(context).getLoginStatus("is_login")
    }

    fun loginOut(context: Context) {
        val shareUtil = ShareUtil(context)
        shareUtil.setLoginStatus("is_login", false)
        // Stores the literal string "null" instead of removing the keys, which matches the default
        // that getToken and getUserId return for a missing key.
        shareUtil.saveToken("token", "null")
        shareUtil.saveToken("user_id", "null")
        AppApplication.userId = "null"
        AppApplication.token = "null"
    }
}
