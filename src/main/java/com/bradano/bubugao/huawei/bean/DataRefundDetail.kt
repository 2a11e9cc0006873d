/*
 * A refund's full record: amount, reason, the applicant (cusName, cusMobile) and a receiver with
 * postcode and address; only remark may be null.
 */
package com.bradano.bubugao.huawei.bean

class DataRefundDetail(
    val bookingNo: String = "",
    val refundNo: String = "",
    val refundStatus: String = "",
    val refundType: String = "",
    val refundAmt: String = "",
    val reason: String = "",
    val remark: String? = null,
    val applyTime: String = "",
    val cusName: String = "",
    val cusMobile: String = "",
    val receiver: String = "",
    val mobile: String = "",
    val postcode: String = "",
    val address: String = "",
    val orderInfo: List<OrderInfo> = emptyList()
)
