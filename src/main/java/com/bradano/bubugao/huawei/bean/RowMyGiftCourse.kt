/*
 * A gift course with its giftNum and residueNum counts kept as text.
 */
package com.bradano.bubugao.huawei.bean

class RowMyGiftCourse(
    val giftPrimeId: String = "",
    val goodsName: String = "",
    val imgUrl: String = "",
    val giftNum: String = "",
    val residueNum: String = ""
)
