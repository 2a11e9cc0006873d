/*
 * A parcelable goods line of an order; EditBookOrderActivity checks for goodsFlag "0" to require
 * an address, and groupGoods may be null.
 */
package com.bradano.bubugao.huawei.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class GoodsInfo(
    val goodsId: String = "",
    val goodsName: String = "",
    val imgUrl: List<TitleImgUrl> = emptyList(),
    val gg: String = "",
    val orgPrice: String = "",
    val actPrice: String = "",
    val amt: String = "",
    val groupFlag: String = "",
    val groupGoods: List<GroupGoods>? = null,
    val goodsFlag: String = ""
) : Parcelable
