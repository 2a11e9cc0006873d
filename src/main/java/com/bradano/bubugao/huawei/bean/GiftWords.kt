/*
 * One line of gift words, held as its content.
 */
package com.bradano.bubugao.huawei.bean

class GiftWords(val content: String = "")
