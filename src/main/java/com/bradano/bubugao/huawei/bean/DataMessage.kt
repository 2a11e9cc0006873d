/*
 * Wraps the message rows, empty by default.
 */
package com.bradano.bubugao.huawei.bean

class DataMessage(val rows: List<RowMessage> = emptyList())
