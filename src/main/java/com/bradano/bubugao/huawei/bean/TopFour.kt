/*
 * One entry with a numeric id, a name and an image URL, shaped like TopTen.
 */
package com.bradano.bubugao.huawei.bean

class TopFour(val id: Int = 0, val name: String = "", val imgUrl: String = "")
