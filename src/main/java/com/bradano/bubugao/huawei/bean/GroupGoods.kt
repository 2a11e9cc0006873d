package com.bradano.bubugao.huawei.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A course inside a goods bundle. */
@Parcelize
class GroupGoods(val id: String = "", val name: String = "", val price: String = "", val type: String? = null) : Parcelable
