/*
 * The goods attached to a comment, with its price kept as text.
 */
package com.bradano.bubugao.huawei.bean

class CommentOrderInfo(val goodsId: String = "", val goodsName: String = "", val imgUrl: String = "", val price1: String = "")
