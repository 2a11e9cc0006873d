package com.bradano.bubugao.huawei.bean

/** A goods row: goodsFlag "0" book, "1" video course, "2" audio course. */
class RowGoods(
    val goodsId: String = "",
    val goodsName: String = "",
    val goodsFlag: String = "",
    val imgUrl: String = "",
    val price2: String = "",
    val purchaseTtl: String = ""
)
