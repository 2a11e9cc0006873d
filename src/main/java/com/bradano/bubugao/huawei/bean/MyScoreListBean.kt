/*
 * Wraps the score records; rows may be null rather than empty.
 */
package com.bradano.bubugao.huawei.bean

class MyScoreListBean(val rows: List<MyScoreList>? = null)
