/*
 * One cart line with prices and amount kept as strings; select is a mutable flag outside the
 * constructor.
 */
package com.bradano.bubugao.huawei.bean

class DataCart(
    val seq: String = "",
    val goodsId: String = "",
    val goodsName: String = "",
    val imgUrl: String = "",
    val gg: String = "",
    val orgPrice: String = "",
    val actPrice: String = "",
    val amt: String = "",
    val activeStatus: String = ""
) {
    var select: Boolean = false
}
