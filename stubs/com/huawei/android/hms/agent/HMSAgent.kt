// Stand-in for HMSAgent (com.huawei.android.hms.agent.HMSAgent, generated HMS source, not served).
// There is no Huawei service here: sign-in answers "not signed in" unless a test sets Hwid.account,
// and pay answers "cancelled" unless a test sets Pay.paid. When paid, pay notifies payReq.url (the
// merchant's pay-notify address) with the form requestId/amount first, as the real pay service does;
// a notice the merchant refuses ends the payment as a network error.
package com.huawei.android.hms.agent

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler
import com.huawei.android.hms.agent.common.handler.ConnectHandler
import com.huawei.android.hms.agent.hwid.handler.SignInHandler
import com.huawei.android.hms.agent.pay.PaySignUtil
import com.huawei.android.hms.agent.pay.handler.PayHandler
import com.huawei.hms.support.api.entity.pay.PayReq
import com.huawei.hms.support.api.hwid.SignInHuaweiId
import com.huawei.hms.support.api.pay.PayResultInfo
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object HMSAgent {
    private const val SUCCESS = 0
    private const val SIGN_IN_UNLOGIN = 2001
    private const val PAY_STATE_CANCEL = 30000
    private const val PAY_STATE_NET_ERROR = 30005

    private val main = Handler(Looper.getMainLooper())

    fun connect(activity: Activity, callback: ConnectHandler) {
        // Always answers 0 and ignores activity, whereas HMSAgent.connect binds to HMS on the
        // device and can report failure codes.
        main.post { callback.onConnect(SUCCESS) }
    }

    fun checkUpdate(activity: Activity, callback: CheckUpdateHandler) {
        // Always answers 0 without looking for an update or showing any dialog, which HMSAgent's
        // checkUpdate may do.
        main.post { callback.onResult(SUCCESS) }
    }

    object Hwid {
        /** The signed-in account; only a test sets it. */
        @Volatile
        var account: SignInHuaweiId? = null

        fun signIn(forceLogin: Boolean, handler: SignInHandler) {
            val signedIn = account
            main.post {
                if (signedIn != null) handler.onResult(SUCCESS, signedIn) else handler.onResult(SIGN_IN_UNLOGIN, null)
            }
        }
    }

    object Pay {
        /** Whether the payer completes the payment; only a test sets it. */
        @Volatile
        var paid = false

        fun pay(payReq: PayReq, handler: PayHandler) {
            if (!paid) {
                main.post { handler.onResult(PAY_STATE_CANCEL, null) }
                return
            }
            Thread {
                val notified = notifyMerchant(payReq)
                main.post {
                    if (notified) {
                        val sign = PaySignUtil.sign(SUCCESS, payReq.requestId, payReq.amount)
                        handler.onResult(SUCCESS, PayResultInfo(SUCCESS, payReq.requestId, payReq.amount, sign))
                    } else {
                        handler.onResult(PAY_STATE_NET_ERROR, null)
                    }
                }
            }.start()
        }

        private fun notifyMerchant(payReq: PayReq): Boolean {
            val form = "requestId=" + URLEncoder.encode(payReq.requestId, "UTF-8") +
                    "&amount=" + URLEncoder.encode(payReq.amount, "UTF-8")
            return try {
                val conn = URL(payReq.url).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                conn.outputStream.use { it.write(form.toByteArray(Charsets.UTF_8)) }
                val code = conn.responseCode
                val reply = conn.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
                conn.disconnect()
                code in 200..299 && reply.contains("\"code\":\"00000\"")
            } catch (e: IOException) {
                false
            }
        }
    }
}
