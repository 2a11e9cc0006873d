/*
 * One order in a list; refundFlag defaults to "N" and orderInfo is a mutable ArrayList rather than
 * a read-only list.
 */
package com.bradano.bubugao.huawei.bean

class DataOrder(
    val bookingNo: String = "",
    val paymentSn: String = "",
    val grandTtl: String = "",
    val orderStatus: String = "",
    val orderStatusName: String = "",
    val createTime: String = "",
    val refundFlag: String = "N",
    val orderInfo: ArrayList<OrderInfo> = ArrayList()
)
