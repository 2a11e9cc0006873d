/*
 * Payment request fields as returned by the server, its sign included, all kept as strings and
 * defaulting to empty.
 */
package com.bradano.bubugao.huawei.bean

class DataHWPay(
    val amount: String = "",
    val sign: String = "",
    val productName: String = "",
    val productDesc: String = "",
    val merchantId: String = "",
    val requestId: String = "",
    val country: String = "",
    val currency: String = "",
    val sdkChannel: String = "",
    val url: String = "",
    val urlver: String = "",
    val merchantName: String = "",
    val serviceCatalog: String = "",
    val extReserved: String = ""
)
