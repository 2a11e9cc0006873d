/*
 * Wraps the play history rows, empty by default.
 */
package com.bradano.bubugao.huawei.bean

class MyPlayHistoryBean(val rows: List<RowMyPlayHistory> = emptyList())
