package com.bradano.bubugao.huawei.bean

/** The user's collection of one kind: goods (type "1") or articles (type "2"). */
class DataCollection(
    val goodsCollection: List<GoodsCollection> = emptyList(),
    val articleCollection: List<ArticleCollection> = emptyList()
)
