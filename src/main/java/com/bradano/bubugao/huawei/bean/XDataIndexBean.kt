/*
 * A home section; its goodsList may be null, while ad defaults to an empty Ad.
 */
package com.bradano.bubugao.huawei.bean

/** One section of the home page: a banner (ad) and its goods. */
class XDataIndexBean(
    val id: Int = 0,
    val name: String = "",
    val imgUrl: String = "",
    val activeStatus: String = "",
    val ad: Ad = Ad(),
    val goodsList: List<RowGoods>? = null
) {
    /**
     * Wraps the section's adverts in subDict, empty by default.
     */
    class Ad(val subDict: List<Advert> = emptyList())
}
