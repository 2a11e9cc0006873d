/*
 * Question and answer rows; the nested Row shadows the package Row here.
 */
package com.bradano.bubugao.huawei.bean

class DataServiceCenter(val rows: List<Row> = emptyList()) {
    class Row(val question: String = "", val answer: String = "")
}
