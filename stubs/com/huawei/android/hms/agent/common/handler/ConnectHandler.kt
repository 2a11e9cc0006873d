// Stand-in for HMSAgent's com.huawei.android.hms.agent.common.handler.ConnectHandler (HMS not served).
package com.huawei.android.hms.agent.common.handler

fun interface ConnectHandler {
    fun onConnect(rst: Int)
}
