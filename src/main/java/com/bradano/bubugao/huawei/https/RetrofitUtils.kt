/*
 * Keeps one lazily built Retrofit for the app and rebuilds it after baseUrl changes. Its OkHttp
 * client adds the current token and memId headers to each request, and replies are handed to the
 * main thread.
 */
package com.bradano.bubugao.huawei.https

import android.os.Handler
import android.os.Looper
import com.bradano.bubugao.huawei.AppApplication
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The one Retrofit of the app; every request carries the login's token and memId headers. */
class RetrofitUtils private constructor() {
    companion object {
        /**
         * Null until the first getInstance, and again after each baseUrl change.
         */
        private var retrofit: Retrofit? = null

        /** Set from R.string.base_url by AppApplication. */
        var baseUrl: String = "http://127.0.0.1:8642/"
            set(value) {
                field = value
                retrofit = null
            }

        /**
         * The JVM name keeps this getter from clashing with getInstance(); Java callers see
         * instance().
         */
        @get:JvmName("instance")
        val instance: Retrofit?
            get() = getInstance()

        @JvmStatic
        @Synchronized
        fun getInstance(): Retrofit? {
            if (retrofit == null) {
                val client = OkHttpClient.Builder()
                    .addInterceptor { chain ->
                        chain.proceed(chain.request().newBuilder()
                            .header("token", AppApplication.token ?: "null")
                            .header("memId", AppApplication.userId ?: "null")
                            .build())
                    }
                    .build()
                retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    // replies on the main thread, as Retrofit gives them on a device, on any host
                    .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                    .build()
            }
            return retrofit
        }
    }
}
