/*
 * A parcelable receiver address with defaultFlag defaulting to "N"; EditBookOrderActivity reads
 * its name, phone and four address parts.
 */
package com.bradano.bubugao.huawei.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class DataAddress(
    val seq: String = "",
    val cname: String = "",
    val cmobile: String = "",
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val daddr: String = "",
    val addressId: String = "",
    val defaultFlag: String = "N"
) : Parcelable
