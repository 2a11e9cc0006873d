/*
 * One entry with a numeric id, a name and an image URL, shaped like TopFour.
 */
package com.bradano.bubugao.huawei.bean

class TopTen(val id: Int = 0, val name: String = "", val imgUrl: String = "")
