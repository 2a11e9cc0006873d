/*
 * Holds one image URL of a goods comment row.
 */
package com.bradano.bubugao.huawei.bean

class ImgInfo(val imgUrl: String = "")
