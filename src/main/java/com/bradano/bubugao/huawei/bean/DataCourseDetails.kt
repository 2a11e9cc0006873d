package com.bradano.bubugao.huawei.bean

/** A course with its playable sections; a section's mediaUrl is empty while it is locked. */
class DataCourseDetails(
    val courseId: String = "",
    val name: String = "",
    val imgUrl: String = "",
    val sections: List<Child> = emptyList()
)
