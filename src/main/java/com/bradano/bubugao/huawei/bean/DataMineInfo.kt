package com.bradano.bubugao.huawei.bean

/** The mine tab: profile and counts; orderNum maps an order status code to its number of orders. */
class DataMineInfo(
    val nick: String = "",
    val imgUrl: String = "",
    val memCode: String = "",
    val totalScore: String = "0",
    val couponNum: String = "0",
    val collectNum: String = "0",
    val unreadMsgNum: String = "0",
    val orderNum: Map<String, String> = emptyMap()
)
