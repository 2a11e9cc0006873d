/*
 * A parcelable goods line shared by orders, order details and refunds, with bundle contents in
 * groupGoods and goodsContent. Every property is a public JVM field, and hand-written getters
 * mirror most of them.
 */
package com.bradano.bubugao.huawei.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** One goods of an order. Callers read it both as fields and through getX(), hence the fields and getters. */
@Parcelize
class OrderInfo(
    @JvmField val goodsId: String = "",
    @JvmField val goodsName: String = "",
    @JvmField val yearAmt: String = "",
    @JvmField val goodsAmt: String = "",
    @JvmField val amt: String = "",
    @JvmField val imgUrl: List<TitleImgUrl> = emptyList(),
    @JvmField val activeStatus: String = "",
    @JvmField val groupFlag: String = "",
    @JvmField val groupGoods: List<GroupGoods>? = null,
    @JvmField val goodsContent: List<GoodsContent>? = null,
    @JvmField val giftPrimeId: String = ""
) : Parcelable {
    fun getGoodsName() = goodsName
    fun getYearAmt() = yearAmt
    fun getGoodsAmt() = goodsAmt
    fun getAmt() = amt
    fun getImgUrl() = imgUrl
    fun getActiveStatus() = activeStatus
    fun getGroupFlag() = groupFlag
    fun getGroupGoods() = groupGoods
    fun getGoodsContent() = goodsContent

    /** type "1" is a course (no book to ship). */
    @Parcelize
    class GoodsContent(@JvmField val type: String = "") : Parcelable {
        /**
         * Mirrors the type field, in the same way as the getters of OrderInfo.
         */
        fun getType() = type
    }
}
