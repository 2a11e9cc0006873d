/*
 * A goods review with its score, date, text and attached images, all as strings.
 */
package com.bradano.bubugao.huawei.bean

class RowGoodsComment(
    val author: String = "",
    val authorImgUrl: String = "",
    val score: String = "",
    val dt: String = "",
    val content: String = "",
    val imgInfo: List<ImgInfo> = emptyList()
)
