package com.bradano.bubugao.huawei.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The order made by immediateBuy, waiting for confirmation and pay. */
@Parcelize
class DataImmadiateBuy(
    val bookingNo: String = "",
    val paymentSn: String = "",
    val buyFlag: String = "",
    val goodsTtl: String = "",
    val freight: String = "",
    val grandTtl: String = "",
    val giftPrimeId: String = "",
    val goodsInfo: List<GoodsInfo> = emptyList(),
    val couponInfo: List<CouponInfo> = emptyList(),
    val address: DataAddress? = null
) : Parcelable
