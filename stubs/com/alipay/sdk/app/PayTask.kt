// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served). There is no Alipay here:
// payV2 answers that the payer left without paying (resultStatus 6001).
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {

    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> {
        // Always answers 6001 and ignores both arguments; Alipay's payV2 runs the payment
        // described by orderInfo.
        return mapOf("resultStatus" to "6001", "result" to "", "memo" to "用户中途取消")
    }
}
