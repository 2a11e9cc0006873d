/*
 * A gift with its pictures and words; giftPicks may be null, and GiftPrime's giftPrimeId is its
 * only var.
 */
package com.bradano.bubugao.huawei.bean

class GiftCourse(
    val goodImgUrl: String = "",
    val goodName: String = "",
    val giftPrime: GiftPrime = GiftPrime(),
    val giftPics: List<GiftPics> = emptyList(),
    val giftWords: List<GiftWords> = emptyList(),
    val giftPicks: List<GiftPicks>? = null
) {
    class GiftPrime(var giftPrimeId: String = "", val giftNum: String = "", val residueNum: String = "")
}
