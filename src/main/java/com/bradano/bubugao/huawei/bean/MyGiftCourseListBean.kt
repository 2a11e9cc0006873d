/*
 * Wraps the user's gift course rows, empty by default.
 */
package com.bradano.bubugao.huawei.bean

class MyGiftCourseListBean(val rows: List<RowMyGiftCourse> = emptyList())
