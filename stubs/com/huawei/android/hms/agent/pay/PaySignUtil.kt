// Stand-in for HMSAgent's com.huawei.android.hms.agent.pay.PaySignUtil (HMS not served): the stand-in
// pay service signs its results with a SHA-256 digest of their fields, which checkSign recomputes.
package com.huawei.android.hms.agent.pay

import com.huawei.hms.support.api.pay.PayResultInfo
import java.security.MessageDigest

object PaySignUtil {

    fun checkSign(rst: PayResultInfo, pubKey: String): Boolean {
        // pubKey is ignored; HMSAgent's checkSign verifies an RSA signature against that public
        // key.
        return rst.sign == sign(rst.returnCode, rst.requestId, rst.amount)
    }

    internal fun sign(returnCode: Int, requestId: String, amount: String): String {
        val text = "amount=$amount&requestId=$requestId&returnCode=$returnCode"
        return MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}
