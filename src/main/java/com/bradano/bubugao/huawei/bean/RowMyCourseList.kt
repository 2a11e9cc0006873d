package com.bradano.bubugao.huawei.bean

/** A course of mine: courseType "1" is a gift. */
class RowMyCourseList(
    val bookingId: String = "",
    val courseId: String = "",
    val name: String = "",
    val imgUrl: String = "",
    val price2: String = "",
    val courseType: String = ""
)
