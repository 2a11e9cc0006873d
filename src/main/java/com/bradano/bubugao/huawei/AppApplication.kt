/*
 * Sets up the process at launch: it adds a logging adapter, takes the network base URL from
 * resources, and restores the saved member id and token through ShareUtil. The id and token go
 * into companion fields that any code can read or replace without a Context.
 */
package com.bradano.bubugao.huawei

import android.app.Application
import com.bradano.bubugao.huawei.https.RetrofitUtils
import com.bradano.bubugao.huawei.utils.ShareUtil
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

class AppApplication : Application() {

    companion object {
        /**
         * The logged-in member id and token; the string "null" when logged out (see LoginUtil).
         */
        @JvmField
        var userId: String? = null
        @JvmField
        var token: String? = null

        fun getUserId(): String? = userId

        fun setUserId(id: String?) {
            userId = id
        }

        fun setToken(value: String?) {
            token = value
        }
    }

    @JvmField
    val channel: String = "huawei"

    fun getChannel(): String = channel

    override fun onCreate() {
        super.onCreate()
        Logger.addLogAdapter(AndroidLogAdapter())
        // Application.onCreate runs before any activity is created, so every screen sees this base
        // URL.
        RetrofitUtils.baseUrl = getString(R.string.base_url)
        val shareUtil = ShareUtil(this)
        // Restores the saved login on every launch. These keys must match the ones used when the
        // values were stored.
        AppApplication.userId = shareUtil.getUserId("user_id")
        AppApplication.token = shareUtil.getToken("token")
    }
}
