package com.bradano.bubugao.huawei.bean

/** An article row of the discovery list. */
class Row(
    val seq: String = "",
    val title: String = "",
    val titleImgUrl: List<TitleImgUrl> = emptyList(),
    val author: String = "",
    val authorImgUrl: String = "",
    val dt: String = ""
)
