// Stand-in for HMSAgent's com.huawei.android.hms.agent.common.handler.CheckUpdateHandler (HMS not served).
package com.huawei.android.hms.agent.common.handler

fun interface CheckUpdateHandler {
    fun onResult(rst: Int)
}
