/*
 * Holds a parcelable list of DataAddress; meta is left out of the parcel, so a copy rebuilt from a
 * parcel has it null.
 */
package com.bradano.bubugao.huawei.bean

import android.os.Parcelable
import com.bradano.bubugao.huawei.base.callback.BaseBean
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/** The address calls' reply envelope, kept whole to hand back between screens. */
@Parcelize
class AddressBean(val data: List<DataAddress> = emptyList()) : Parcelable {
    @IgnoredOnParcel val meta: BaseBean.Meta? = null
}
