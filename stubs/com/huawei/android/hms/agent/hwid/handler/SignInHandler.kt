// Stand-in for HMSAgent's com.huawei.android.hms.agent.hwid.handler.SignInHandler (HMS not served).
package com.huawei.android.hms.agent.hwid.handler

import com.huawei.hms.support.api.hwid.SignInHuaweiId

interface SignInHandler {
    fun onResult(rtnCode: Int, signInResult: SignInHuaweiId?)
}
