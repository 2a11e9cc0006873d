package com.bradano.bubugao.huawei.bean

/** One order with its amounts and receiver, for the order detail screen. */
class DataOrderDetail(
    val bookingNo: String = "",
    val paymentSn: String = "",
    val orderStatus: String = "",
    val orderStatusName: String = "",
    val createTime: String = "",
    val payTime: String = "",
    val goodsTtl: String = "",
    val freight: String = "",
    val couponAmt: String = "",
    val grandTtl: String = "",
    val cname: String = "",
    val cmobile: String = "",
    val address: String = "",
    val orderInfo: List<OrderInfo> = emptyList()
)
