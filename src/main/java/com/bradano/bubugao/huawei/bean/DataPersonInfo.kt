/*
 * A member's profile; callFlag alone may be null, and authInfo defaults to an AuthInfo of empty
 * strings.
 */
package com.bradano.bubugao.huawei.bean

class DataPersonInfo(
    val memCode: String = "",
    val nick: String = "",
    val mobile: String = "",
    val callFlag: String? = null,
    val sex: String = "",
    val imgUrl: String = "",
    val authInfo: AuthInfo = AuthInfo()
) {
    /** The default address: province, city, district, detail. */
    class AuthInfo(val pv: String = "", val ct: String = "", val dt: String = "", val da: String = "")
}
