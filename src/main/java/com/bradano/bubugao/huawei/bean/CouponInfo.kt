/*
 * A parcelable coupon with seq, two amounts and dateTo, passed between screens as a list.
 */
package com.bradano.bubugao.huawei.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class CouponInfo(
    val seq: String = "",
    val couponAmt: String = "",
    val couConAmt: String = "",
    val dateTo: String = ""
) : Parcelable
