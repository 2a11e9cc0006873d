/*
 * A collected goods with two prices; isSelect is a mutable flag outside the constructor.
 */
package com.bradano.bubugao.huawei.bean

class GoodsCollection(
    val goodsId: String = "",
    val goodsName: String = "",
    val imgUrl: String = "",
    val price1: String = "",
    val price2: String = "",
    val activeStatus: String = ""
) {
    var isSelect: Boolean = false
}
