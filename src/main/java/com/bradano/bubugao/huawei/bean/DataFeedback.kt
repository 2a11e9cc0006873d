/*
 * Feedback rows, typed by the nested Row, which shadows the package Row here.
 */
package com.bradano.bubugao.huawei.bean

class DataFeedback(val rows: List<Row> = emptyList()) {
    class Row(val msgContent: String = "", val feedback: String = "", val msgSender: String = "", val msgDate: String = "")
}
