package com.bradano.bubugao.huawei.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The address calls' reply envelope, kept whole to hand back between screens. */
@Parcelize
class AddressBean(val data: List<DataAddress> = emptyList()) : Parcelable
