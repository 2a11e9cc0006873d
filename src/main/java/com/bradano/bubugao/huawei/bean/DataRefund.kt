/*
 * One refund application with its status, its type and the goods it covers.
 */
package com.bradano.bubugao.huawei.bean

class DataRefund(
    val refundNo: String = "",
    val bookingNo: String = "",
    val applyTime: String = "",
    val refundStatus: String = "",
    val refundType: String = "",
    val orderInfo: List<OrderInfo> = emptyList()
)
