package com.bradano.bubugao.huawei.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A category with its sub categories. */
@Parcelize
class Normal(
    val id: Int = 0,
    val name: String = "",
    val imgUrl: String = "",
    val subItems: List<SubItem>? = null
) : Parcelable
