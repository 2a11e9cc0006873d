/*
 * A message whose readFlag can change; select and show are mutable flags outside the constructor.
 */
package com.bradano.bubugao.huawei.bean

class RowMessage(
    val seq: String = "",
    val msgTitle: String = "",
    val msgContent: String = "",
    val msgDate: String = "",
    var readFlag: String = ""
) {
    var select: Boolean = false
    var show: Boolean = false
}
