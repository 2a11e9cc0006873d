/*
 * A goods shown under an article, with goodsFlag and two prices.
 */
package com.bradano.bubugao.huawei.bean

class RowArticleDetail(
    val goodsId: String = "",
    val goodsName: String = "",
    val goodsFlag: String = "",
    val imgUrl: String = "",
    val price1: String = "",
    val price2: String = ""
)
