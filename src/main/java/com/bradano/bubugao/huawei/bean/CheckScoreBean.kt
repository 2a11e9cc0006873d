/*
 * Carries a total score, kept as a string.
 */
package com.bradano.bubugao.huawei.bean

class CheckScoreBean(val totalScore: String = "")
