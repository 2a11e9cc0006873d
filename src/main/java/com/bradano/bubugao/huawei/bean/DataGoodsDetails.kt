/*
 * One goods with labels, detail groups and a Catalog tree; price is a Double, while price1 and the
 * counts stay strings.
 */
package com.bradano.bubugao.huawei.bean

class DataGoodsDetails(
    val goodsId: String = "",
    val goodsName: String = "",
    val goodsImgUrl: String = "",
    val price: Double = 0.0,
    val price1: String = "",
    val goodsFlag: String = "",
    val purchaseTtl: String = "",
    val commentTtl: String = "",
    val cartNum: String = "",
    val labels: List<LabelGoodsDetails> = emptyList(),
    val details: List<Detail> = emptyList(),
    val catalog: List<Catalog> = emptyList()
)
