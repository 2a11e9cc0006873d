/*
 * A play history entry with goods, booking, course and media ids; isSelect is a mutable flag.
 */
package com.bradano.bubugao.huawei.bean

class RowMyPlayHistory(val goodsId: String = "", val name: String = "", val imgUrl: String = "",
                       val bookingId: String = "", val courseId: String = "", val mediaId: String = "") {
    var isSelect: Boolean = false
}
