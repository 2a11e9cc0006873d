/*
 * A total count kept as text, plus one page of comment rows.
 */
package com.bradano.bubugao.huawei.bean

class GoodsCommentListBean(val total: String = "", val rows: List<RowGoodsComment> = emptyList())
