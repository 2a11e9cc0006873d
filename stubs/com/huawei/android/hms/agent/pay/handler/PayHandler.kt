// Stand-in for HMSAgent's com.huawei.android.hms.agent.pay.handler.PayHandler (HMS not served).
package com.huawei.android.hms.agent.pay.handler

import com.huawei.hms.support.api.pay.PayResultInfo

interface PayHandler {
    fun onResult(retCode: Int, payInfo: PayResultInfo?)
}
