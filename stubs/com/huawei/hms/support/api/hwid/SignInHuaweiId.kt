// Stand-in for the HMS SDK's com.huawei.hms.support.api.hwid.SignInHuaweiId (HMS not served):
// the signed-in Huawei account.
package com.huawei.hms.support.api.hwid

class SignInHuaweiId(
    val openId: String,
    val unionId: String?,
    val displayName: String?,
    val photoUrl: String?,
    val accessToken: String
)
