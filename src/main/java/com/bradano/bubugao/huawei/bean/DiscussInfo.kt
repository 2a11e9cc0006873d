/*
 * One comment with its images and replies; orderInfo and articleInfo may be null, while the other
 * lists default to empty.
 */
package com.bradano.bubugao.huawei.bean

class DiscussInfo(
    val disid: String = "",
    val type: String = "",
    val author: String = "",
    val authorImgUrl: String = "",
    val content: String = "",
    val dt: String = "",
    val imgInfo: List<ReplyImage> = emptyList(),
    val replyInfo: List<ReplyBean> = emptyList(),
    val orderInfo: List<CommentOrderInfo>? = null,
    val articleInfo: List<ArticleInfoBean>? = null
)
