/*
 * An image URL attached to a comment.
 */
package com.bradano.bubugao.huawei.bean

class ReplyImage(val imgUrl: String = "")
