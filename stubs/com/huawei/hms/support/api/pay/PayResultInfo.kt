// Stand-in for the HMS SDK's com.huawei.hms.support.api.pay.PayResultInfo (HMS not served):
// the signed result of a payment.
package com.huawei.hms.support.api.pay

class PayResultInfo(
    val returnCode: Int,
    val requestId: String,
    val amount: String,
    val sign: String
)
