/*
 * A Retrofit callback that unwraps the BaseBean envelope and routes it to success or fail. It
 * always calls completion afterwards, so subclasses can stop progress indicators in one place for
 * every outcome.
 */
package com.bradano.bubugao.huawei.base.callback

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.bradano.bubugao.huawei.components.login.LoginActivity
import com.bradano.bubugao.huawei.config.ResponseStatus
import com.bradano.bubugao.huawei.utils.LoginUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** success only for ResponseStatus.OK; an expired or invalid token logs out and opens the login screen. */
abstract class ServerCallback<T>(private val context: Context) : Callback<BaseBean<T>> {

    abstract fun success(call: Call<BaseBean<T>>, response: Response<BaseBean<T>>)

    abstract fun fail(call: Call<BaseBean<T>>, t: Throwable)

    abstract fun completion()

    override fun onResponse(call: Call<BaseBean<T>>, response: Response<BaseBean<T>>) {
        // A null body or meta falls to the else branch and fails with the HTTP status message.
        val meta = response.body()?.meta
        when (meta?.code) {
            ResponseStatus.OK -> success(call, response)
            ResponseStatus.INVALID_TOKEN, ResponseStatus.OUTDATED_TOKEN -> {
                LoginUtil.loginOut(context)
                val intent = Intent(context, LoginActivity::class.java)
                // Starting an activity from a non-Activity context requires a new task.
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                // meta is non-null here because its code matched.
                fail(call, Throwable(meta.msg))
            }
            else -> fail(call, Throwable(meta?.msg ?: response.message()))
        }
        completion()
    }

    override fun onFailure(call: Call<BaseBean<T>>, t: Throwable) {
        fail(call, t)
        completion()
    }
}
