/*
 * A parcelable wrapper for one image url, used in the image lists.
 */
package com.bradano.bubugao.huawei.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class TitleImgUrl(val url: String = "") : Parcelable
