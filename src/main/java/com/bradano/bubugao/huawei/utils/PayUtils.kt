/*
 * Starts app payments through Huawei HMS, Alipay or WeChat and reports the outcome to a single
 * shared PayCallback. payImmediately asks the server for order data through RetrofitService, then
 * picks hwPay for mode "6", alipay for "1" or wechatPay for "2". Each start writes the caller's
 * callback into the shared payCallback field, so only the most recent payment's callback is
 * reachable. Huawei results arrive in an HMS PayHandler, and Alipay results are posted as a
 * Message to AlipayHandler. Huawei request ids are also recorded in the "pay_request_ids"
 * SharedPreferences file.
 */
package com.bradano.bubugao.huawei.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.huawei.android.hms.agent.HMSAgent
import com.huawei.android.hms.agent.pay.PaySignUtil
import com.huawei.android.hms.agent.pay.handler.PayHandler
import com.huawei.hms.support.api.pay.PayResultInfo
import com.bradano.bubugao.huawei.base.callback.BaseBean
import com.bradano.bubugao.huawei.base.callback.ServerCallback
import com.bradano.bubugao.huawei.bean.DataHWPay
import com.bradano.bubugao.huawei.bean.DataWXPay
import com.bradano.bubugao.huawei.bean.OrderInfo
import com.bradano.bubugao.huawei.https.service.RetrofitService
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import retrofit2.Call
import retrofit2.Response
import java.util.Locale

object PayUtils {
    /**
     * Used as the Message.what tag for Alipay results; AlipayHandler ignores messages with any
     * other what value.
     */
    const val RESULT_OK = 200
    const val PAY_RESULT = "pay_result"


    const val WXPAY_CODE_CANCEL = -1
    const val WXPAY_CODE_ERROR = -2
    const val WXPAY_CODE_SUCCESS = 0

    /**
     * Compared as strings against Alipay's resultStatus; any other status is parsed to an Int and
     * passed to fail.
     */
    const val ALIPAY_CODE_SUCCESS = "9000"
    const val ALIPAY_CODE_CANCEL = "6001"

    /**
     * Marked volatile because it is written on the caller's thread and read from the Alipay
     * worker's handler and from HMS callbacks; each new payment overwrites it.
     */
    @Volatile
    var payCallback: PayCallback? = null

    var debug = false

    /**
     * Combines the prepay fields from the server with fixed app and partner identifiers into a
     * WeChat PayReq and sends it through the WeChat API; no result is reported from this method.
     */
    fun wechatPay(
        context: Context,
        prepayId: String,
        nonceStr: String,
        timeStamp: String,
        sign: String,
        payCallback: PayCallback
    ) {
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        val req = PayReq()
        req.appId = "YOUR_WECHAT_APP_ID"
        req.partnerId = "YOUR_WECHAT_PARTNER_ID"
        req.prepayId = prepayId
        // WeChat expects this exact package value for app payments.
        req.packageValue = "Sign=WXPay"
        req.nonceStr = nonceStr
        req.timeStamp = timeStamp
        req.sign = sign
        api.sendReq(req)
        // The callback is stored only after sendReq returns.
        this.payCallback = payCallback
    }

    /**
     * PayTask.payV2 blocks until the user finishes, so it runs on a new thread and hands the
     * result map to the handler.
     */
    fun alipay(activity: Activity, orderInfo: String, callback: PayCallback) {
        payCallback = callback
        val runnable = Runnable {
            val alipay = PayTask(activity)
            val result: Map<String, String> = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = RESULT_OK
            msg.obj = result
            handler.sendMessage(msg)
        }

        val payThread = Thread(runnable)
        payThread.start()
    }

    /**
     * Handler() with no Looper argument binds to the Looper of the thread that first initializes
     * PayUtils, and throws if that thread has none.
     */
    private val handler = AlipayHandler()

    /**
     * 华为支付，发起后将requestId记入缓存
     */
    private fun hwPay(
        context: Context,
        amountStr: String,
        sign: String,
        productName: String,
        productDesc: String,
        merchantId: String,
        requestId: String,
        country: String,
        currency: String,
        sdkChannel: String,
        url: String,
        urlVer: String,
        merchantName: String,
        serviceCatalog: String,
        extReserved: String,
        payCallback: PayCallback
    ) {
        // Stored before the request is sent so the HMS result handler below can reach it.
        this.payCallback = payCallback
        // An empty or unparseable amount falls back to 0, so "abc" becomes 0f and is later sent as
        // "0.00".
        val amount = if (!TextUtils.isEmpty(amountStr)) {
            try {
                amountStr.toFloat()
            } catch (e: NumberFormatException) {
                0f
            }
        } else {
            0f
        }
        val payReq = createPayReq(
            amount,
            sign,
            productName,
            productDesc,
            merchantId,
            requestId,
            country,
            currency,
            sdkChannel,
            url,
            urlVer,
            merchantName,
            serviceCatalog,
            extReserved
        )
        HMSAgent.Pay.pay(payReq, object : PayHandler {
            override fun onResult(retCode: Int, payInfo: PayResultInfo?) {
                // Maps HMS return codes to callback calls; only code 0 with a verified signature
                // counts as success.
                when (retCode) {
                    0 -> {
                        // Code 0 with no result info cannot be verified, so it is reported as a
                        // failure.
                        if (payInfo == null) {
                            ToastUtil.showToast(
                                context,
                                "支付结果获取异常，请到订单详情页面查询订单支付状态"
                            )
                            PayUtils.payCallback?.fail(retCode)
                        } else {
                            //使用结果中的signature进行验签
                            val checkSign = PaySignUtil.checkSign(
                                payInfo,
                                "YOUR_HUAWEI_PAY_PUBLIC_KEY"
                            )

                            if (checkSign) {
                                PayUtils.payCallback?.success("支付成功")
                            } else {
                                Logger.t("--->hwpay").d("check sign fail")
                                ToastUtil.showToast(
                                    context,
                                    "支付结果获取异常，请到订单详情页面查询订单支付状态"
                                )
                                PayUtils.payCallback?.fail(retCode)
                            }
                        }

                    }

                    -1005,
                    30002,
                    30005 -> {
                        // For these codes the user is told to look up the order status, then fail
                        // is called.
                        ToastUtil.showToast(
                            context,
                            "支付结果获取异常，请到订单详情页面查询订单支付状态"
                        )
                        PayUtils.payCallback?.fail(retCode)
                    }

                    30000 -> {
                        // 30000 is the only code reported as a cancellation.
                        PayUtils.payCallback?.cancel()
                    }

                    -1,
                    30001,
                    30006,
                    40003 -> {
                        // These codes call fail without showing a toast.
                        PayUtils.payCallback?.fail(retCode)
                    }

                    else -> {
                        ToastUtil.showToast(
                            context,
                            "支付结果获取异常，请到订单详情页面查询订单支付状态"
                        )
                        PayUtils.payCallback?.fail(retCode)
                    }
                }
            }
        })
        // This is the requestId argument copied into the request by createPayReq; it is cached
        // after HMSAgent.Pay.pay returns.
        val requestId = payReq.requestId
        addRequestIdToCache(context, requestId)
    }

    /**
     * Only the presence of the key matters; the stored false value is never read here.
     */
    private fun addRequestIdToCache(context: Context, requestId: String) {
        context.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE)
            .edit()
            .putBoolean(requestId, false)//只需要存在，内容无所谓
            .apply()
    }

    /**
     * Deletes the marker key written by addRequestIdToCache for the same requestId.
     */
    private fun removeCacheRequestId(context: Context, requestId: String) {
        context.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE)
            .edit()
            .remove(requestId)
            .apply()
    }


    /**
     * Builds the HMS PayReq, written with its full name because the imported PayReq is WeChat's
     * class.
     */
    private fun createPayReq(
        amount: Float,
        sign: String,
        productName: String,
        productDesc: String,
        merchantId: String,
        requestId: String,
        country: String,
        currency: String,
        sdkChannel: String,
        url: String,
        urlVer: String,
        merchantName: String,
        serviceCatalog: String,
        extReserved: String
    ): com.huawei.hms.support.api.entity.pay.PayReq {
        val payReq = com.huawei.hms.support.api.entity.pay.PayReq()
        // Two decimal places with a point in any locale, e.g. 12.5f -> "12.50".
        val amountStr = String.format(Locale.US, "%.2f", amount)
        payReq.productName = productName
        payReq.productDesc = productDesc
        payReq.merchantId = "YOUR_HUAWEI_MERCHANT_ID"
        // 应用ID
        payReq.applicationID = "YOUR_HUAWEI_APP_ID"
        payReq.amount = amountStr
        payReq.requestId = requestId
        payReq.country = country
        payReq.currency = currency
        // sdkChannel must be numeric text; toInt throws NumberFormatException here, unlike the
        // amount parsing, which falls back to 0.
        payReq.sdkChannel = sdkChannel.toInt()
        payReq.urlVer = urlVer
        payReq.merchantName = merchantName
        payReq.serviceCatalog = serviceCatalog
        payReq.extReserved = extReserved
        payReq.url = url
        payReq.sign = sign
        return payReq
    }

    /**
     * Fetches payment parameters for paymentSn from the server and starts the payment matching
     * payMode; network failures only show a toast, and the callback is not called.
     */
    fun payImmediately(
        service: RetrofitService,
        context: Context,
        payMode: String,
        paymentSn: String,
        totalFee: String,
        callback: PayCallback
    ) {
        // Normalizes the fee to two decimals, e.g. "9.9" becomes "9.90"; a non-numeric totalFee
        // throws before any request is made.
        val fee = String.format(Locale.US, "%.2f", totalFee.toFloat())
        if (payMode == "6") {
            service.payImmediatelyHW(paymentSn)
                .enqueue(object : ServerCallback<DataHWPay>(context) {
                    override fun success(
                        call: Call<BaseBean<DataHWPay>>,
                        response: Response<BaseBean<DataHWPay>>
                    ) {
                        // Throws if the response has no body or no data.
                        val data = response.body()?.data!!
                        hwPay(
                            context,
                            data.amount,
                            data.sign,
                            data.productName,
                            data.productDesc,
                            data.merchantId,
                            data.requestId,
                            data.country,
                            data.currency,
                            data.sdkChannel,
                            data.url,
                            data.urlver,
                            data.merchantName,
                            data.serviceCatalog,
                            data.extReserved,
                            callback
                        )
                    }

                    override fun fail(call: Call<BaseBean<DataHWPay>>, t: Throwable) {
                        ToastUtil.showToast(context, t.message)
                    }

                    override fun completion() {
                    }
                })
        } else {
            service.payImmediately(
                fee,
                paymentSn,
                payMode,
                (if (payMode == "2") NetworkUtils.getHostIP() else "")!!
            )
                .enqueue(object : ServerCallback<DataWXPay>(context) {
                    override fun success(
                        call: Call<BaseBean<DataWXPay>>,
                        response: Response<BaseBean<DataWXPay>>
                    ) {
                        // Modes other than "1" and "2" receive the response but start no payment.
                        when (payMode) {
                            "1" -> {
                                // The Alipay order string comes in meta.msg; the context must be
                                // an Activity, otherwise the cast throws.
                                alipay(context as Activity, response.body()?.meta?.msg!!, callback)
                            }
                            "2" -> {
                                val wxPay = response.body()?.data!!
                                wechatPay(
                                    context,
                                    wxPay.prepayid,
                                    wxPay.noncestr,
                                    wxPay.timestamp,
                                    wxPay.sign,
                                    callback
                                )
                            }
                        }
                    }

                    override fun fail(call: Call<BaseBean<DataWXPay>>, t: Throwable) {
                        ToastUtil.showToast(context, t.message)
                    }

                    override fun completion() {
                    }
                })
        }
    }

    /**
     * 是否存在下架商品
     */
    fun hasUnderCarriage(orderList: List<OrderInfo>): Boolean {
        // Returns true at the first order whose activeStatus is not "Y"; an empty list gives
        // false.
        orderList.forEach { order ->
            if (order.activeStatus != "Y") {
                return true
            }
        }
        return false
    }

    /**
     * Receives Alipay result maps posted by alipay's worker thread and translates resultStatus
     * into a callback call.
     */
    private class AlipayHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg == null) return
            if (msg.what == RESULT_OK) {
                // The object is the map returned by payV2.
                val map = msg.obj as MutableMap<*, *>
                // A missing key turns into the string "null", which fails the toInt call in the
                // else branch.
                val resultStatus = map["resultStatus"].toString()
                Logger.t("--->ali_pay_result").d(map)
                when (resultStatus) {
                    ALIPAY_CODE_SUCCESS -> {//支付成功
                        payCallback?.success(map["result"].toString())
                    }
                    ALIPAY_CODE_CANCEL -> {//支付中途撤销
                        payCallback?.cancel()
                    }
                    else -> {
                        payCallback?.fail(resultStatus.toInt())
                    }
                }
                //清除本次回调
                payCallback = null
            }
        }
    }

    /**
     * Receives the outcome of whichever payment was started last: success with a result string,
     * cancel, or fail with a provider-specific numeric code.
     */
    abstract class PayCallback {
        abstract fun success(result: String?)
        abstract fun cancel()
        abstract fun fail(code: Int)
    }
}
