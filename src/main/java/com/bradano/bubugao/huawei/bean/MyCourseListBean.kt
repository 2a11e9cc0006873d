/*
 * Wraps the user's course rows, empty by default.
 */
package com.bradano.bubugao.huawei.bean

class MyCourseListBean(val rows: List<RowMyCourseList> = emptyList())
