package com.bradano.bubugao.huawei.bean

/** An article with its pictures, its comments (discussInfo) and the goods shown under it (rows). */
class DataArticleDetail(
    val seq: String = "",
    val title: String = "",
    val content: String = "",
    val author: String = "",
    val authorImgUrl: String = "",
    val dt: String = "",
    val readNum: String = "",
    val titleImgUrl: List<TitleImgUrl> = emptyList(),
    val discussInfo: List<DiscussInfo> = emptyList(),
    val rows: List<RowArticleDetail> = emptyList()
)
