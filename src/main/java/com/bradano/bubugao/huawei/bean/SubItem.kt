/*
 * A parcelable sub category: a numeric id, a name and an image URL.
 */
package com.bradano.bubugao.huawei.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class SubItem(val id: Int = 0, val name: String = "", val imgUrl: String = "") : Parcelable
